/*
 * Eases an internal value between 0 and 100 through a Tween and reports it as a 0–1 fraction.
 * Setting forward drives it up to 100; clearing it drives it back to 0, after which it turns
 * inactive. update and updateWithDurations share this state.
 */
package com.ralrozo.an.animation;

public class EasedValue {
    private boolean active;
    private final Tween easer;
    public boolean forward = false;
    private float value = 0;
    
         public float getValue() {
            // Scales the 0–100 range to 0–1, e.g. 50 becomes 0.5.
            return value / 100;
        }
         
           public boolean isActive() {
            return active;
        }
        

public  EasedValue()
    {
    easer = new Tween();
        
}
public  void update(float delta)
    {
        if(forward)
        {
            active = true;
            value = easer.easeFixed(5, 0f, 100f, delta, 27);
            if (value >= 100f) value = 100f;
        }
        else
        {
            if(!active)
                return;
            // Resets progress only when reversing from the peak, so the descent starts from 100.
            if(value>=100f)
                easer.resetProgress();
            value = easer.easeFixed(5, 100f, 0f, delta, 27);
            // Needs both zero and a finished tween before going inactive.
            if (value<=0f&&easer.isDone())
            {
                easer.resetProgress();
                value = 0f;
                active= false;
            }
        }
    }
    
    /**
     * Same logic as update, but the caller sets both durations instead of the fixed 27.
     */
    public void updateWithDurations(float delta, int tToPeak, int tToBottom)
    {
        if(forward)
        {
            active = true;
            value = easer.easeFixed(5, 0f, 100f, delta, tToPeak);
            if (value >= 100f) value = 100f;
        }
        else
        {
            if(!active)
                return;
            if(value>=100f)
                easer.resetProgress();
            value = easer.easeFixed(5, 100f, 0f, delta, tToBottom);
            if (value<=0f&&easer.isDone())
            {
                easer.resetProgress();
                value = 0f;
                active= false;
            }
        }
    }
    /**
     * Resets only the tween; value, active and forward keep their current state.
     */
    public void reset()
    {
        easer.resetProgress();
    }
}
