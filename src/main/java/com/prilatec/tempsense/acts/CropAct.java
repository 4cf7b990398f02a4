package com.prilatec.tempsense.acts;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.android.crop.ClipImageLayout;
import com.prilatec.tempsense.R;
import com.prilatec.tempsense.base.BaseActivity;
import com.prilatec.tempsense.utils.IntentUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 裁切头像: gets a picture from the camera app ("CropType" 0) or the gallery (1), shows it under
 * the crop circle, and on confirm returns the clipped Bitmap under "Avatar" with RESULT_OK.
 * Backing out returns RESULT_CANCELED.
 */
public class CropAct extends BaseActivity implements View.OnClickListener {

    /**
     * The avatar goes back inside the result Intent, which passes through a binder transaction of
     * about 1 MB at most, so the clipped square is scaled down to this side in pixels.
     */
    private static final int AVATAR_SIZE = 240;

    private ClipImageLayout clipImageLayout; //裁切框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView titleToolbar = (TextView) findViewById(R.id.title_toolbar);
        titleToolbar.setVisibility(View.VISIBLE);
        titleToolbar.setText(R.string.crop_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.out(CropAct.this, RESULT_CANCELED, null);
            }
        });
        clipImageLayout = (ClipImageLayout) findViewById(R.id.clip_image_layout);
        findViewById(R.id.confirm_crop).setOnClickListener(this);
        if (getIntent().getIntExtra("CropType", 0) == 0) {
            // 拍照：相机返回的缩略图在 "data" 里
            startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), PHOTO_REQUEST_CAMERA);
        } else {
            // 相册：返回图片的 uri
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(intent, SELECT_PIC_BY_PICK_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == PHOTO_REQUEST_CAMERA) {
                bitmap = data.getParcelableExtra("data");
            } else if (requestCode == SELECT_PIC_BY_PICK_PHOTO && data.getData() != null) {
                try {
                    InputStream in = getContentResolver().openInputStream(data.getData());
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (bitmap == null) {
            // 没有拿到图片（取消了拍照或选图）
            IntentUtils.out(this, RESULT_CANCELED, null);
        } else {
            clipImageLayout.setBitmap(bitmap);
        }
    }

    @Override
    public void onClick(View v) {
        Bitmap avatar = Bitmap.createScaledBitmap(clipImageLayout.clip(), AVATAR_SIZE, AVATAR_SIZE, true);
        Intent intent = new Intent();
        intent.putExtra("Avatar", avatar);
        IntentUtils.out(this, RESULT_OK, intent);
    }
}
