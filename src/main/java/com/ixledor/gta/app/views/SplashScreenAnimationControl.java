/*
 * Forwards each ValueSink call to the animation that getActiveAnimation returns, if that animation
 * also implements ValueSink; otherwise the call is dropped. The lookup runs on every call, so a
 * call reaches whichever animation is active at that moment, and nothing is kept for an animation
 * that becomes active later.
 */
package com.ixledor.gta.app.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ixledor.gta.app.animations.ThemedAnimationView;

import unnamed.Animation;
import unnamed.ValueSink;

public class SplashScreenAnimationControl extends ThemedAnimationView implements ValueSink
{
  public SplashScreenAnimationControl(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  private ValueSink getValueSelectorInterface()
  {
    Animation anim = getActiveAnimation();

    return (anim != null && anim instanceof ValueSink) ? (ValueSink)anim : null;
  }

  @Override
  public void setValueRange(int id, int min, int max, int step)
  {
    ValueSink sink = getValueSelectorInterface();

    if (sink != null)
    {
      sink.setValueRange(id, min, max, step);
    }
  }


  @Override
  public void setValue(int id, int value)
  {
    ValueSink sink = getValueSelectorInterface();

    if (sink != null)
    {
      sink.setValue(id, value);
    }
  }

  @Override
  public void setVisible(int id, boolean isVisible)
  {
    ValueSink sink = getValueSelectorInterface();

    if (sink != null)
    {
      sink.setVisible(id, isVisible);
    }
  }
}
