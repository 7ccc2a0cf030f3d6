/*
 * Shows short text messages by adding an inflated view straight to the WindowManager as a
 * toast-type window, with at most one toast queued at a time. makeText builds and configures an
 * instance, and show() and cancel() pass it to the single ToastManager, a Handler whose queue is
 * guarded by its own lock. Enqueuing clears the queue, removes the old head's view and adds the
 * new one. A delayed message later calls dismiss, which removes the view and re-checks the head.
 */
package com.bravavik.netkey.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bravavik.netkey.R;

import java.util.LinkedList;

/* 高仿系统Toast，可使Toast一次只能显示一个*/
public class CustomToast {
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private View view;
    private TextView textView;
    /**
     * Milliseconds before automatic dismissal, or Duration.INDEFINITE; setDuration turns 0 into
     * SHORT.
     */
    private int duration;
    public static class Duration{
        public static final int SHORT = 2000;
        public static final int LONG = 4000;
        public static final int INDEFINITE = -1;//无限制时长，需要手动调用cancel
    }
    /**
     * Keeps the application context rather than the caller's, so the toast holds no activity
     * reference.
     */
    public static CustomToast makeText(Context context, CharSequence text, int duration){
        Context appContext = context.getApplicationContext();
        return new CustomToast(appContext).setText(text).setDuration(duration);
    }
    public static CustomToast makeTextFromResource(Context context, int resId, int duration){
        Context appContext = context.getApplicationContext();
        return makeText(appContext, appContext.getString(resId), duration);
    }
    private CustomToast(Context context){
        this.context = context;
        initView();
    }

    /**
     * The layout params are only stored here; they take effect when ToastManager calls addView.
     */
    private void initView(){
        view = LayoutInflater.from(context).inflate(R.layout.custom_toast_layout, null);
        textView = (TextView)view.findViewById(R.id.custom_toast_text);
        windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();

        DisplayMetrics dm = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(dm);
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;//系统窗口类型
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.windowAnimations = android.R.style.Animation_Toast;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // With FLAG_NOT_FOCUSABLE, this lets touches and key input reach the windows underneath.
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
    }
    public void show(){
        ToastManager.getInstance().enqueue(this);
    }
    public void cancel(){
        ToastManager.getInstance().dismiss(this);
    }
    public boolean isShowing(){
        return view != null && view.isShown();
    }
    private CustomToast setText(CharSequence text){
        textView.setText(text);
        return this;
    }
    private CustomToast setDuration(int duration){
        if (duration == 0) {
            duration = Duration.SHORT;
        }
        this.duration = duration;
        return this;
    }
    /**
     * Call this before show(), because a view already on screen keeps the params it was added
     * with. Offsets are pixels relative to the gravity edge.
     */
    public CustomToast setGravity(int gravity, int xOffset, int yOffset){
        layoutParams.gravity = gravity;
        layoutParams.x = xOffset;
        layoutParams.y = yOffset;
        return this;
    }
    /**
     * Built with the no-argument Handler constructor, so it binds to the looper of the thread that
     * first calls getInstance. That thread must have a looper, and delayed dismissals run on it.
     */
    private static class ToastManager extends Handler {
        private final LinkedList<CustomToast> queue = new LinkedList<>();
        private static volatile ToastManager instance;
        private static ToastManager getInstance(){
            if(instance == null) {
                synchronized(ToastManager.class) {
                    if (instance == null) {
                        instance = new ToastManager();
                    }
                }
            }
            return instance;
        }

        /**
         * Example: A is showing and B is shown. A is peeked, the queue is cleared, B becomes the
         * only entry, A's view is removed and showNext adds B. A's pending timeout still fires,
         * but dismiss finds A neither queued nor showing, and B is already on screen.
         */
        private void enqueue(CustomToast toast){
            CustomToast currentToast = null;
            if(toast != null) {
                synchronized(queue){
                    currentToast = queue.peek();
                    queue.clear();
                    queue.add(toast);
                }
                if(currentToast != null){
                    removeFromWindow(currentToast);
                }
            }
            showNext();
        }

        private void dismiss(CustomToast toast){
            if(toast != null) {
                synchronized (queue) {
                    queue.remove(toast);
                }
                removeFromWindow(toast);
            }
            showNext();
        }

        private void showNext(){
            CustomToast toast = null;
            synchronized(queue){
                toast = queue.peek();
            }
            if (toast != null) {
                // An INDEFINITE toast leaves the queue before it is shown, so a later enqueue
                // peeks nothing and does not remove it; only cancel() takes it down.
                if(toast.duration == Duration.INDEFINITE) {
                    synchronized (queue) {
                        queue.remove(toast);
                    }
                }
                if(!toast.isShowing()) {
                    addToWindow(toast);
                }
            }
        }

        private void addToWindow(CustomToast toast){
            if(toast != null) {
                final WindowManager windowManager = toast.windowManager;
                final WindowManager.LayoutParams layoutParams = toast.layoutParams;
                final View view = toast.view;
                if (windowManager != null && layoutParams != null && view != null) {
                    windowManager.addView(view, layoutParams);
                    // The message carries the toast as obj, so handleMessage dismisses that exact
                    // instance after duration ms, for example 2000 for SHORT.
                    if (toast.duration != Duration.INDEFINITE) {
                        Message message = Message.obtain(this, 0, toast);
                        if (message != null) {
                            sendMessageDelayed(message, toast.duration);
                        }
                    }
                }
            }
        }

        private void removeFromWindow(CustomToast toast){
            if(toast != null) {
                final WindowManager windowManager = toast.windowManager;
                final View view = toast.view;
                // Checking isShowing first keeps removeView, which throws for a view that is not
                // attached, from running on a toast that has already timed out.
                if (windowManager != null && view != null && toast.isShowing()) {
                    windowManager.removeView(view);
                }
            }
        }

        @Override
        public void handleMessage(Message msg){
            if(msg.obj != null){
                dismiss((CustomToast)msg.obj);
            }
        }
    }
}
