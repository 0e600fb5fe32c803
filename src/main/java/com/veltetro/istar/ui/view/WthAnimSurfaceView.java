/*
 * Draws falling rain or snow particles from a background thread onto a translucent surface placed
 * above the window. applyWeatherInfo maps a numeric weather code to rain, snow or none and calls
 * restart, which starts a draw thread for rain or snow or clears the surface otherwise. The
 * surface callbacks restart on creation, record the size on change and clear on destruction. The
 * draw thread and clear share a lock, so stopping the thread and blanking the surface never
 * overlap a frame being drawn.
 */
package com.veltetro.istar.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.veltetro.istar.R;
import com.veltetro.istar.model.WeatherInfo;
import com.veltetro.istar.util.Logger;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class WthAnimSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private Context context;
    /**
     * Held for each frame and for the stop-and-blank step in clear; the thread checks running
     * while holding it.
     */
    private final Object lock = new Object();
    private DrawThread drawThread;
    private List<Particle> particles;
    /**
     * Cap on live particles; setWeather resets it to 8 for rain or snow, replacing any value given
     * to setLevel.
     */
    private int maxParticles;
    private Bitmap rainBitmap, snowBitmap1, snowBitmap2;
    /**
     * Uses the CLEAR transfer mode to wipe pixels to fully transparent, so the content beneath
     * shows between frames.
     */
    Paint clearPaint;
    SurfaceHolder holder;
    // view宽度
    private int viewWidth;
    private int viewHeight;
    /**
     * One twentieth of the width, the spacing between the 21 spawn columns.
     */
    private int perOfWidth;
    /**
     * A third of the height, subtracted from each spawn x so some particles start left of the
     * view.
     */
    private int xOffset;
    /**
     * Grows 100 per frame and 500 per particle leaving the view; reaching 2500 triggers a spawn
     * attempt and resets it.
     */
    private int tickCounter;
    // weather变量
    WeatherType weather = WeatherType.None;
    /**
     * Weather of the most recently created draw thread; restart compares it with weather to decide
     * whether a new thread is needed.
     */
    WeatherType lastWeather = WeatherType.None;
    private boolean enabled = true;

    /**
     * While set, a running draw thread keeps looping but draws nothing.
     */
    private boolean paused;

    public WthAnimSurfaceView(Context context) {
        super(context);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        holder = this.getHolder();
        holder.addCallback(this);
        particles = new LinkedList<Particle>();
        clearPaint = getClearPaint();
        maxParticles = 8;
        // Puts the surface above the window; with the translucent format, cleared pixels show the
        // content below.
        this.setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSLUCENT);
        setup();
    }

    public void setLevel(int level) {
        maxParticles = level;
    }

    private void setup() {
    }

    public WthAnimSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WthAnimSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Logger.debug("WthAnimSurfaceView", "surface surfaceCreated");
        restart();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        // Example: 400 by 300 gives perOfWidth 20 and xOffset 100. Until this runs the width stays
        // 0 and updateParticles does nothing.
        viewWidth = width;
        viewHeight = height;
        perOfWidth = viewWidth / 20;
        xOffset = viewHeight / 3;
        Logger.debug("WthAnimSurfaceView", "surface surfaceChanged width=" + width + "  height=" + height + "  mPerOfWidth=" + perOfWidth + "  xOffset=" + xOffset);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Logger.debug("WthAnimSurfaceView", "surface surfaceDestroyed");
        clear();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Draws about one frame every 36 ms until running is cleared, paused or not.
     */
    private class DrawThread extends Thread {
        private volatile boolean running = false;
        private WeatherType weatherType;
        private SurfaceHolder holder;

        /**
         * Construction also writes this type into the outer view's lastWeather.
         */
        public DrawThread(SurfaceHolder holder, WeatherType weatherType) {
            this.holder = holder;
            this.weatherType = weatherType;
            lastWeather = weatherType;
        }

        public void run() {
            Logger.debug("WthAnimSurfaceView", "draw thread is run isRun == "+ running + " type="+weatherType);
            while(true) {
                // When paused, it sleeps and loops without taking the lock or touching the canvas,
                // so clear can still proceed.
                if (paused && running) {
                    try {
                        sleep(36);
                    } catch (InterruptedException e) {
                    }
                    continue;
                }

                // running is checked under the lock, so after clear sets it false no further frame
                // starts; this is the loop's only exit.
                synchronized (lock) {
                    if (!running) {
                        break;
                    }

                    // lockCanvas returns null when the surface is unavailable; that frame is
                    // skipped and the particles are not updated.
                    Canvas canvas = holder.lockCanvas();
                    if (canvas != null) {
                        drawFrame(canvas, weatherType);
                        holder.unlockCanvasAndPost(canvas);
                    }
                }

                try {
                    sleep(36);
                } catch (InterruptedException e) {
                }
            }
        }

        private void setRunning(boolean run) {
            running = run;
        }
    }

    private void drawFrame(Canvas canvas, WeatherType weatherType) {
        // 1.更新新的粒子状态
        updateParticles(particles, weatherType);

        // 2.清空画布
        clearCanvas(canvas);

        // Each particle is drawn by its own type, not by the thread's type.
        for (Particle p : particles) {
            if (p.getType() == WeatherType.Rain) {
                drawRain(canvas, null, p);
            } else if (p.getType() == WeatherType.Snow) {
                drawSnow(canvas, null, p);
            }
        }
    }

    public Paint getClearPaint() {
        Paint p = new Paint();
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        return p;
    }

    private void drawSnow(Canvas canvas, Paint paint, Particle particle) {
        Point p = particle.getPosition();
        if(particle.getKind() == 2) {
            canvas.drawBitmap(snowBitmap2, p.x, p.y, paint);
        } else {
            canvas.drawBitmap(snowBitmap1, p.x, p.y, paint);
        }
        // Advances the particle 2 pixels right and 2 down after painting it, a 45-degree path of
        // at most about 55 pixels per second on each axis at 36 ms per frame.
        p.y += 2;
        p.x += 2;
    }

    private void drawRain(Canvas canvas, Paint paint, Particle particle) {
        Point p = particle.getPosition();
        canvas.drawBitmap(rainBitmap, p.x, p.y, paint);
        p.y += 2;
        p.x += 2;
    }

    private void clearCanvas(Canvas canvas) {
        canvas.drawPaint(clearPaint);
    }

    private void updateParticles(List<Particle> particles, WeatherType weatherType) {
        if (viewWidth == 0) {
            return;
        }
        
        Iterator<Particle> iter = particles.iterator();
        while (iter.hasNext()) {
            Particle p = iter.next();
            Point position = p.getPosition();
            // Removing a particle past the bottom or right edge adds 500, cutting five frames off
            // the wait for the next spawn.
            if (position.y >= viewHeight || position.x >= viewWidth) {
                iter.remove();
                tickCounter += 500;
            }
        }
        tickCounter += 100;
        // From zero with no removals the counter reaches 2500 after 25 frames; the counter resets
        // even when the cap blocks the spawn.
        if (tickCounter >= 2500) {
            tickCounter = 0;
            if (particles.size() < maxParticles) {
                int xpos = getRandomInt();
                int x = computeX(xpos);
                Particle p = new Particle();
                // Columns 0, 5, 10, 15 and 20 give kind 2, which snow draws with the second
                // bitmap; rain ignores kind.
                if(xpos % 5 == 0) {
                    p.setKind(2);
                }
                p.setPosition(new Point(x,0));
                p.setType(weatherType);
                particles.add(p);
            }
        }
    }

    /**
     * With perOfWidth 20 and xOffset 100, column 3 gives -40 (off the left edge) and column 20
     * gives 300; anything at or past the width is clamped to it and removed on the next update.
     */
    private int computeX(int xpos) {
        int x = perOfWidth * xpos - xOffset;
        if(x >= viewWidth) {
            x = viewWidth;
        }
        return x;
    }

    /**
     * Returns a column from 0 to 20 inclusive.
     */
    public int getRandomInt() {
        return new Random().nextInt(21);
    }

    public void clear() {
        if (!enabled) {
            return;
        }
        synchronized (lock) {
            if (drawThread != null) {
                drawThread.setRunning(false);
            }
            if (holder != null) {
                Canvas canvas = holder.lockCanvas();
                if (canvas != null) {
                    clearCanvas(canvas);
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
        // Emptied after the lock is released, so restart begins with no particles.
        if (particles != null) {
            particles.clear();
        }
    }

    public void restart() {
        if (!enabled || holder == null) {
            return;
        }
        // A new thread starts when none exists, the current one has stopped, the last thread had
        // no weather, or the weather changed; otherwise the running thread keeps drawing.
        if (hasWeather()){
            // 1.如果有雨雪天气，则重绘
            if (drawThread == null || !drawThread.running || lastWeather == WeatherType.None || lastWeather != weather) {
                if (drawThread != null) {
                    // stop the previous thread before starting one for the new weather
                    drawThread.setRunning(false);
                }
                drawThread = new DrawThread(holder, weather);
                drawThread.setRunning(true);
                drawThread.start();
            }
        } else {
            clear();
        }
    }

    public boolean hasWeather() {
        return weather != WeatherType.None;
    }

    public void setWeather(int weatherType){
        // Codes 3 to 12 and 21 to 25 mean rain, 13 to 17 and 26 to 28 snow, anything else none;
        // each bitmap is decoded only on first use.
        if((weatherType >= 3 && weatherType <= 12) || (weatherType >=21 && weatherType <= 25)) {
            weather = WeatherType.Rain;
            maxParticles = 8;
            if(rainBitmap == null) {
                rainBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.anim_rain);
            }
        } else if ((weatherType >= 13 && weatherType <= 17) || (weatherType >= 26 && weatherType <= 28)) {
            weather = WeatherType.Snow;
            maxParticles = 8;
            if(snowBitmap1 == null) {
                snowBitmap1 = BitmapFactory.decodeResource(context.getResources(), R.drawable.snow1);
            }
            if(snowBitmap2 == null) {
                snowBitmap2 = BitmapFactory.decodeResource(context.getResources(), R.drawable.snow2);
            }
        } else {
            weather = WeatherType.None;
        }
    }

    public void applyWeatherInfo(WeatherInfo info) {
        // A null info or a non-numeric weatherType leaves the code at 0, which maps to no weather,
        // so restart clears the animation.
        int weatherType = 0;
        try {
            if (info != null){
                weatherType = Integer.parseInt(info.weatherType);
            }
        } catch(NumberFormatException e) {
        }
        setWeather(weatherType);

        restart();
    }

    /**
     * Only read by the draw thread's loop; it neither stops nor restarts the thread.
     */
    public void setPause(boolean isPause) {
        paused = isPause;
    }

    enum WeatherType {
        Rain, Snow, None
    }

    /**
     * Its position is mutable and is advanced in place by the draw methods; kind picks between the
     * two snow bitmaps.
     */
    class Particle {
        Point position; //x,y
        WeatherType type; //rain, snow等类型

        /**
         * Default kind 1 selects the first snow bitmap.
         */
        int kind = 1;
        public Point getPosition() {
            return position;
        }
        public int getKind() {
            return kind;
        }

        public void setKind(int kind) {
            this.kind = kind;
        }
        public void setPosition(Point position) {
            this.position = position;
        }
        public WeatherType getType() {
            return type;
        }
        public void setType(WeatherType type) {
            this.type = type;
        }


    }
}
