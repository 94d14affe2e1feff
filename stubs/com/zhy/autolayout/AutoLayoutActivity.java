// Stand-in for AutoLayoutActivity of the zhy AutoLayout library, which no registry here serves: the
// base activity of BaseActivity. It is an AppCompatActivity (a FragmentActivity, for HomeActivity's
// fragments and ViewPager, fitting the AppCompat app theme); the library's px scaling of layouts is
// left out.
package com.zhy.autolayout;

import androidx.appcompat.app.AppCompatActivity;

public class AutoLayoutActivity extends AppCompatActivity {
}
