package com.velsatro.vmobile.ui;

import android.support.v7.app.AppCompatActivity;

public class ActivityBase extends AppCompatActivity {
}
