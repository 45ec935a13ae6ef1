/*
 * Shows a screen that cannot be dismissed and hands a downloaded APK to the system installer.
 * onCreate fills the text from the RemoteVersion held in UpdateState and disables the close
 * button. The update button reads the APK path that UpdateDownloadReceiver stored in UpdateState
 * and checks it with UpdateManager.verifyApkFile. Only a file that passes reaches installApk,
 * which first makes sure the app may request package installs. It then maps the file's canonical
 * path to a content URI under the matching file-provider root and starts an ACTION_VIEW install
 * intent that grants read permission.
 */
package com.telrarel.vietplaytv.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.telrarel.vietplaytv.databinding.ActivityForceUpdateBinding;
import com.telrarel.vietplaytv.ui.ErrorHandler;
import com.telrarel.vietplaytv.util.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ForceUpdateActivity extends AppCompatActivity {
    public static final Companion Companion = new Companion(null);
    private ActivityForceUpdateBinding binding;
    private final ErrorHandler errorHandler = new ErrorHandler(this);

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        private Companion() {
        }

        public final void open(Context context) {
            Intent intent = new Intent(context, ForceUpdateActivity.class);
            // NEW_TASK lets open be called from a context that is not an activity, such as
            // UpdateDownloadReceiver. CLEAR_TOP reuses an instance already in the task by clearing
            // the activities above it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /** Companion.open as a static method, the form in which Kotlin callers reach it. */
    public static void open(Context context) {
        Companion.open(context);
    }

    // Back is ignored while an update is forced.
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.binding = ActivityForceUpdateBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        // Touches outside the window do not finish the activity when it is shown as a dialog.
        setFinishOnTouchOutside(false);
        binding.txtTitle.setText("Cập nhật phiên bản mới");
        TextView txtDesc = binding.txtDesc;
        String description;
        RemoteVersion remote = UpdateState.INSTANCE.getRemote();
        if (remote != null) {
            String versionName = remote.getVersionName();
            String changelog = remote.getChangelog();
            // A null changelog becomes empty, so the description ends after the version line
            // instead of showing the word null.
            if (changelog == null) {
                changelog = "";
            }
            description = "Phiên bản v" + versionName + " \n" + changelog;
        } else {
            description = "Hãy cập nhật để tiếp tục sử dụng.";
        }
        txtDesc.setText(description);
        View btnClose = binding.btnClose;
        // The close button is disabled and dimmed to 40% opacity; together with the ignored back
        // press, this leaves updating as the only action.
        btnClose.setEnabled(false);
        btnClose.setAlpha(0.4f);
        binding.btnUpdate.setOnClickListener(view -> onUpdateClick(this, view));
    }

    private static final void onUpdateClick(ForceUpdateActivity activity, View view) {
        // The path stays null until UpdateDownloadReceiver records a finished download. While it
        // is null or empty, a click does nothing.
        String path = UpdateState.INSTANCE.getApkDownloadedPath();
        if (path != null) {
            if (path.length() != 0) {
                if (UpdateManager.INSTANCE.verifyApkFile(activity, path)) {
                    activity.installApk(path);
                } else {
                    activity.errorHandler.showError("File cập nhật không hợp lệ");
                }
            }
        }
    }

    private final void installApk(String path) {
        // From API 26 (O) on, the app needs the per-app install-unknown-apps permission. Without
        // it, the user is sent to that settings page and nothing installs, so the button must be
        // pressed again after the permission is granted.
        if (!(Build.VERSION.SDK_INT < Build.VERSION_CODES.O || getPackageManager().canRequestPackageInstalls())) {
            Intent localIntent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + getPackageName()));
            startActivity(localIntent);
            return;
        }
        File apkFile = new File(path);
        // The authority must equal the one declared for the provider, packageName +
        // ".fileprovider". Its roots map names to directories.
        PathStrategy strategy = FileProvider.getPathStrategy(this, getPackageName() + ".fileprovider");
        String canonicalPath;
        try {
            // The canonical form resolves ".." and symlinks, so the prefix test below compares
            // real locations. If the path cannot be resolved, the install is abandoned after
            // logging.
            canonicalPath = apkFile.getCanonicalPath();
        } catch (IOException e) {
            Logger.errorWith("Failed to resolve canonical path for ", apkFile);
            return;
        }
        // Pick the most specific configured root that contains the file.
        Map.Entry<String, File> mostSpecific = null;
        for (Map.Entry<String, File> root : strategy.roots.entrySet()) {
            String rootPath = root.getValue().getPath();
            // Appending "/" to the root stops a root like /a/files from matching /a/files2/x. When
            // several roots match, the one with the longest path wins.
            if (FileProvider.removeTrailingSlash(canonicalPath).startsWith(FileProvider.removeTrailingSlash(rootPath).concat("/"))
                    && (mostSpecific == null || rootPath.length() > mostSpecific.getValue().getPath().length())) {
                mostSpecific = root;
            }
        }
        if (mostSpecific != null) {
            String rootPath = mostSpecific.getValue().getPath();
            // Example: the root /a/files and the file /a/files/VietPlayTV.apk give the relative
            // path VietPlayTV.apk. The +1 skips the separator when the root has no trailing slash.
            String relativePath = rootPath.endsWith("/") ? canonicalPath.substring(rootPath.length())
                    : canonicalPath.substring(rootPath.length() + 1);
            String encodedPath = Uri.encode(mostSpecific.getKey()) + "/" + Uri.encode(relativePath, "/");
            Uri uri = new Uri.Builder().scheme("content").authority(strategy.authority).encodedPath(encodedPath).build();
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            // setFlags replaces any earlier flags. The read grant lets the installer open the
            // content URI.
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(install);
            return;
        }
        // Reached only when no configured root contains the file, so no installer is launched.
        Logger.error("Failed to find configured root that contains " + canonicalPath);
    }
}
