package ng.gov.von;

import android.support.v7.app.AppCompatActivity;

/**
 * The live video screen a type-6 push opens.
 */
public class VideoActivity extends AppCompatActivity {
}
