/*
 * Full-screen crop screen showing MidCropImage.Parameter.bitmap inside a MidCropLayout, with a
 * two-button bar built in code. onCreate builds the views, then gives the layout a shrinkImage
 * result whose shorter side is 400 px when both sides exceed 400. Confirm clips on a background
 * thread, resizes to Parameter.w by Parameter.h, saves to Parameter.imgPath and reports success or
 * error through MidListener. Cancel reports "cancel". Both paths finish with RESULT_OK and the
 * path extra, so callers tell outcomes apart by the listener, not the result code.
 */
package com.tellelix.crop;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class MidCropActivity extends Activity {

    private ProgressDialog loadingDialog;
    private MidCropLayout mClipImageLayout;

    private void createWidow() {
        RelativeLayout mRelativeLayout = new RelativeLayout(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        mRelativeLayout.setBackgroundColor(Color.parseColor("#000000"));
        mRelativeLayout.setLayoutParams(params);

        // Circle or rectangle mode is fixed here from Parameter.isCircle, which must be set before
        // this activity starts.
        mClipImageLayout = new MidCropLayout(this, null, MidCropImage.Parameter.isCircle);
        mClipImageLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mRelativeLayout.addView(mClipImageLayout);

        //用于确认和取消按钮的布局容器
        LinearLayout mLinearLayout = new LinearLayout(this);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,  getDip(50));

        // -1 equals RelativeLayout.TRUE, pinning the 50 dp bar to the bottom on top of the crop
        // view.
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,-1); //贴切父控件底部
        mLinearLayout.setLayoutParams(params);
        mLinearLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));

        params.bottomMargin = 0;
        // Both buttons use this same weight, so they split the bar width equally.
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT,2);

        //按钮
        Button mButton = new Button(this);
        mButton.setLayoutParams(param);
        mButton.setText("取消");
        mButton.setTextColor(Color.parseColor("#18B4ED"));
        mButton.setBackground(null);
        mButton.setTextSize(18);
        mButton.setOnClickListener(clickListener);
        mButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        mLinearLayout.addView(mButton);

        mButton = new Button(this);
        mButton.setLayoutParams(param);
        mButton.setText("确定");
        mButton.setTextColor(Color.parseColor("#18B4ED"));
        mButton.setBackground(null);
        mButton.setTextSize(18);
        mButton.setOnClickListener(clickListener);
        mButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        mLinearLayout.addView(mButton);
        mRelativeLayout.addView(mLinearLayout);

        setContentView(mRelativeLayout);
    }

    /**
     * Field initialisers run before onCreate, so this listener already exists when createWidow
     * attaches it. Buttons are told apart by label text, so renaming the confirm label also
     * requires changing the check below.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if ("确定".contentEquals(((Button) view).getText())) {
                loadingDialog.show();
                // Clipping, resizing and writing the file run off the UI thread behind the
                // progress dialog. setResult and finish are then called from that worker thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = mClipImageLayout.clip(MidCropImage.Parameter.isCircle);

                        bitmap = MidCropTools.shrinkImage(bitmap,MidCropImage.Parameter.w,MidCropImage.Parameter.h);
                        if(MidCropTools.savePhotoToSDCard(bitmap, MidCropImage.Parameter.imgPath,
                                MidCropImage.Parameter.quality,true)) {
                            // The listener hears "success" only when savePhotoToSDCard returns
                            // true; otherwise it hears "error". Either way the activity finishes.
                            MidListener.CropListenerResult("success");
                        } else {
                            MidListener.CropListenerResult("error");
                        }
                        loadingDialog.dismiss();
                        Intent intent=new Intent();
                        intent.putExtra("path", MidCropImage.Parameter.imgPath);
                        setResult(RESULT_OK,intent);
                        finish();
                    }
                }).start();
            } else {
                // Cancel still returns RESULT_OK with the path, leaving the listener's "cancel" as
                // the only signal.
                MidListener.CropListenerResult("cancel");
                Intent intent=new Intent();
                intent.putExtra("path", MidCropImage.Parameter.imgPath);
                setResult(RESULT_OK,intent);
                finish();
            }
        }
    };
    
    private int getDip(int dip){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes before
        // createWidow's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        createWidow();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        loadingDialog = new ProgressDialog(this);
        loadingDialog.setTitle("请稍后...");
        // With no source bitmap the user sees a toast and an empty crop screen, and no listener
        // result is sent.
        if(MidCropImage.Parameter.bitmap==null){
            Toast.makeText(this,"图片加载失败",Toast.LENGTH_SHORT).show();
            return;
        }

        int width = MidCropImage.Parameter.bitmap.getWidth();
        int height = MidCropImage.Parameter.bitmap.getHeight();

        // For example, 1200x800 gives s = 2 and a 600x400 bitmap. 300x900 has a side at or under
        // 400 and is used unscaled.
        if (width > 400 && height > 400) {
            float shorterSide;
            if (width > height) {
                shorterSide = height;
            } else {
                shorterSide = width;
            }
            float s = shorterSide / 400F;
            Bitmap bitmap = MidCropTools.shrinkImage(MidCropImage.Parameter.bitmap, (int)(width/s), (int)(height/s));
            mClipImageLayout.setBitmap(bitmap);
        } else {
            mClipImageLayout.setBitmap(MidCropImage.Parameter.bitmap);
        }
    }
}
