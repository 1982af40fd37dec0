/*
 * Shows an image decoded from a Base64 string in a square frame, with a centred progress bar while
 * it loads. setData stores the string and queues a fresh QRTask. The next onMeasure starts that
 * task with the measured width, and the task decodes off the main thread, then swaps the spinner
 * for the bitmap. setEmpty clears the picture but leaves the stored data and task alone.
 */
package com.norrerio.snapshot.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.norrerio.snapshot.R;

public class QRCodeView extends FrameLayout {
	String data;
	ImageView imageView;
	ProgressBar progressBar;
	QRTask qrTask;
	
	public QRCodeView(Context context) {
		super(context);
		init();
	}
	public QRCodeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	public QRCodeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		View view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
				.inflate(R.layout.qr_view, this, true);
		this.imageView = (ImageView) view.findViewById(R.id.imageView);
		this.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		
		this.progressBar.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, 
				LinearLayout.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));
		// Creating a task here keeps onMeasure from dereferencing null before any data is set;
		// while data is null the task is never started.
		qrTask = new QRTask();
	}

	public void setData(String data) {
		this.data = data;
		// An AsyncTask can execute only once, so each new string needs a new PENDING task for
		// onMeasure to start.
		qrTask = new QRTask();
		this.requestLayout();
	}
	
	public void setEmpty() {
		this.imageView.setImageBitmap(null);
		this.progressBar.setVisibility(View.VISIBLE);
		this.requestLayout();
	}
	
	// Square view: the width determines both dimensions; decoding starts once the size is known
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);
		int size = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(size, size);
		
		// Only a PENDING task is started, so repeated layout passes don't restart decoding.
		if(qrTask.getStatus() == AsyncTask.Status.PENDING && data != null)
			qrTask.execute(size);
	}
	
	private Bitmap base64ToBitmap(String str) {
		byte[] imageAsBytes = Base64.decode(str, Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(imageAsBytes, 0, imageAsBytes.length);
	}
	
	class QRTask extends AsyncTask<Integer, Void, Bitmap> {

		@Override
		protected void onPreExecute() {
			QRCodeView.this.progressBar.setVisibility(View.VISIBLE);
			// A cancelled task skips onPostExecute, so an empty string leaves the spinner showing
			// and no image.
			if(QRCodeView.this.data.isEmpty()) cancel(true);
		}
		
		@Override
		protected Bitmap doInBackground(Integer... params) {
			return base64ToBitmap(QRCodeView.this.data);
		}
		
		@Override
		protected void onPostExecute(Bitmap result) {
			QRCodeView.this.imageView.setImageBitmap(result);
			QRCodeView.this.progressBar.setVisibility(View.GONE);
		}
		
	}
}
