package freecash.commonutility;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

// Base of the app's full-screen activities: onInitialize runs once onCreate has set up the views
public abstract class BaseActivity
  extends AppCompatActivity
{
  protected abstract void onInitialize();
  
  @Override
  protected void onPostCreate(Bundle savedInstanceState)
  {
    super.onPostCreate(savedInstanceState);
    onInitialize();
  }
}
