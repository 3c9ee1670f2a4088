/*
 * Shows a seat avatar with a rounded outline and loads its picture through an AvatarLoadTask. The
 * outline rectangle is fixed at construction from AppConfig values: the cell is a quarter of
 * AppConfig.screenWidth and a 40*density box is centred in it. setAvatarPath skips a repeated
 * path, cancels any earlier task, shows a placeholder and starts a new task.
 */
package com.galmeto.meshow.room.poplayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.galmeto.meshow.AppConfig;
import com.galmeto.meshow.R;

public class RoomSeatAvatar extends ImageView {

    private Paint strokePaint = new Paint();
    private RectF clipRect = new RectF();

    private final int avatarSize = AppConfig.screenWidth / 4;
    /**
     * Margin centring a 40*density box in the cell; e.g. screenWidth 1080 and density 3 give
     * avatarSize 270 and margin (270 - 120) / 2 = 75.
     */
    private final int avatarMargin = (int)((avatarSize - 40 * AppConfig.density) / 2);
    private final float strokeWidth = 1.0f * AppConfig.density;
    private final float cornerRadius = 4.0f * AppConfig.density;

    private AsyncTask loadTask;
    private String avatarPath;

    Context context;

    public RoomSeatAvatar(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.parseColor("#FF3973"));
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Inset 1.5*density inside that box so the stroke, centred on the edge, stays within it;
        // with density 3 the rect is 79.5, 4.5, 190.5, 115.5.
        clipRect.left = avatarMargin + 1.5f * AppConfig.density;
        clipRect.top = 1.5f * AppConfig.density;
        clipRect.right = avatarSize - clipRect.left;
        clipRect.bottom = 40 * AppConfig.density - clipRect.top;
    }


    public void setAvatarPath(String avatarPath, final int sex, final boolean isVertical){
        Log.i("RoomSeatAvatar", sex + " setAvatarPath:" + avatarPath);
        // A repeated path returns early, keeping the current image and task; after an empty path
        // the stored path is null, so the same path loads again.
        if(this.avatarPath != null && this.avatarPath.equals(avatarPath)){
            return;
        }

        if(loadTask != null){
            // The earlier task is cancelled even when the new path is empty.
            loadTask.cancel(true);
        }

        // Only sex 1 gets the men placeholder; any other value gets the women one.
        if(sex == 1){
            setImageResource(R.drawable.kk_default_avatar_small_men);
        }else{
            setImageResource(R.drawable.kk_default_avatar_small_women);
        }

        // A non-empty path is stored and starts a new task. An empty path clears the stored path and
        // leaves just the placeholder.
        if(!TextUtils.isEmpty(avatarPath)){
            final AvatarLoadTask loadTask = new AvatarLoadTask(this, isVertical);
            this.avatarPath = avatarPath;
            this.loadTask = loadTask;

            loadTask.execute(avatarPath);
        }else{
            this.avatarPath = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn after the image so the outline sits on top.
        canvas.drawRoundRect(clipRect, cornerRadius, cornerRadius, strokePaint);
    }
}
