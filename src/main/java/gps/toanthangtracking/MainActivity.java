/*
 * Sets activity_main as the view and fills its frame layout with a new Fence fragment.
 */
package gps.toanthangtracking;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The launcher: shows the fence list in its frame layout.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On recreation the fragment manager restores the Fence fragment itself, so replacing it
        // again would build a second instance.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.framelayout, new Fence()).commit();
        }
    }
}
