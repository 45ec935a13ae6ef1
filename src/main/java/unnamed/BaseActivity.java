package unnamed;

import androidx.appcompat.app.AppCompatActivity;

/** The base of the app's Java screens. */
public abstract class BaseActivity extends AppCompatActivity {
}
