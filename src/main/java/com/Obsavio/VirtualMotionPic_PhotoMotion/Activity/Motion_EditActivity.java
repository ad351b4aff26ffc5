package com.Obsavio.VirtualMotionPic_PhotoMotion.Activity;

import android.os.Bundle;

import unnamed.BaseActivity;

/**
 * Cleared on destroy so a later save never tries to close a screen that is already gone.
 */
public class Motion_EditActivity extends BaseActivity
{
    // The edit screen while it exists, so that a save can close it.
    public static Motion_EditActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        instance = this;
    }

    @Override
    public void onDestroy()
    {
        instance = null;
        super.onDestroy();
    }
}
