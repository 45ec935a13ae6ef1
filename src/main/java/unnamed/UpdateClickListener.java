package unnamed;

import android.view.View;

import com.telrarel.vietplaytv.update.ForceUpdateActivity;

/** Hands a click on the update button to ForceUpdateActivity; the first argument names that handler. */
public final class UpdateClickListener implements View.OnClickListener {
    private final ForceUpdateActivity activity;

    public UpdateClickListener(int handler, ForceUpdateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        ForceUpdateActivity.handleUpdateClick(activity, view);
    }
}
