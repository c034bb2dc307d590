package com.ixledor.gta.app.views;

import android.content.Context;
import android.util.AttributeSet;

import com.ixledor.gta.app.animations.ThemedAnimationView;

import unnamed.Animation;
import unnamed.ValueSink;

/**
 * Forwards ValueSink calls to the active animation when it implements ValueSink. Calls made while
 * no such animation is active are dropped, not queued.
 */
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
  public void setValueRange(int param, int min, int max, int denom)
  {
    ValueSink sink = getValueSelectorInterface();

    if (sink != null)
    {
      sink.setValueRange(param, min, max, denom);
    }
  }


  @Override
  public void setValue(int param, int value)
  {
    ValueSink sink = getValueSelectorInterface();

    if (sink != null)
    {
      sink.setValue(param, value);
    }
  }

  @Override
  public void setVisible(int param, boolean isVisible)
  {
    ValueSink sink = getValueSelectorInterface();

    if (sink != null)
    {
      sink.setVisible(param, isVisible);
    }
  }
}
