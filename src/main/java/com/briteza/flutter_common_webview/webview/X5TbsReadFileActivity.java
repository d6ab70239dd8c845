/*
 * Previews a local file inside a TbsReaderView and lets the user share it. onCreate reads the path
 * from the URL_KEY extra, builds the reader view, then checks storage permissions. displayFile
 * runs only once those are held, either right away or from onRequestPermissionsResult. The reader
 * receives the path, a temp directory on external storage and the file extension. Sharing passes a
 * content Uri from UriUtils to an ACTION_SEND intent.
 */
package com.briteza.flutter_common_webview.webview;

import static com.briteza.flutter_common_webview.webview.X5WebViewConstants.PERMISSION_REQUEST_CODE;
import static com.briteza.flutter_common_webview.webview.X5WebViewConstants.TAG;
import static com.briteza.flutter_common_webview.webview.X5WebViewConstants.URL_KEY;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tencent.smtt.sdk.TbsReaderView;
import com.briteza.flutter_common_webview.R;

import java.io.File;

/**
 * tbs 文件预览
 */
public class X5TbsReadFileActivity extends AppCompatActivity implements TbsReaderView.ReaderCallback {

    // Android 13 never grants write storage, so it is asked for only below 13.
    private static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}
            : new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    /**
     * Evaluated once when the class loads; displayFile creates the directory if needed and hands
     * it to the reader as tempPath.
     */
    private final static String TBS_READER_TEMP = Environment.getExternalStorageDirectory() + "/TbsReaderTemp";

    /**
     * 文件路径
     */
    private String mFilePath;

    /**
     * Both are set together in initView, which is why onDestroy can use mPreviewLayout after
     * checking only mTbsReaderView.
     */
    private FrameLayout mPreviewLayout;
    private TbsReaderView mTbsReaderView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_file_x5);
        // Order matters: displayFile, which checkPermissionStorage may call at once, needs
        // mFilePath from initParams and mTbsReaderView from initView.
        initParams();
        initView();
        checkPermissionStorage();
    }

    /**
     * 初始化参数
     */
    private void initParams() {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Null when the extra is absent; getFileType then returns an empty type and shareFile
        // returns early.
        mFilePath = intent.getStringExtra(URL_KEY);
    }

    private void initView() {
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareFile();
            }
        });


        // 初始化文件预览控件
        mPreviewLayout = findViewById(R.id.preview_layout);
        // The activity serves as the reader's callback, and its onCallBackAction ignores every
        // event.
        mTbsReaderView = new TbsReaderView(this, this);
        mPreviewLayout.addView(mTbsReaderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * mkdir creates only the last directory level, so it fails if the parent is missing; the
     * failure is logged and opening still goes ahead.
     */
    private void displayFile() {
        Log.d(TAG, "read file url = " + mFilePath);

        File tbsReaderTempFile = new File(TBS_READER_TEMP);

        if (!tbsReaderTempFile.exists()) {
            Log.d(TAG, "文件不存在准备创建/TbsReaderTemp！！");
            boolean mkdir = tbsReaderTempFile.mkdir();
            if (!mkdir) {
                Log.d(TAG, "创建/TbsReaderTemp失败！！！！！");
            }
        }

        // 加载文件参数
        Bundle localBundle = new Bundle();
        // The reader takes the path and temp directory from these keys. preOpen first checks the
        // extension; if it returns false, nothing opens and no message is shown.
        localBundle.putString("filePath", mFilePath);
        localBundle.putString("tempPath", TBS_READER_TEMP);

        // 打开文件
        if (mTbsReaderView.preOpen(getFileType(mFilePath), false)) {
            Log.d(TAG, "preOpen success");
            mTbsReaderView.openFile(localBundle);
        }
    }

    /**
     * 文件分享
     */
    private void shareFile() {
        if (TextUtils.isEmpty(mFilePath)) {
            return;
        }
        // A path to a file that does not exist does nothing. Failures such as an undeclared
        // FileProvider authority or no app to receive the share end in the share-failed toast.
        try {
            File file = new File(mFilePath);
            if (file.exists()) {
                Uri uri = UriUtils.getUriForFile(X5TbsReadFileActivity.this, file);
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("application/*");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the text after the last dot, case kept. Example: report.final.PDF gives PDF, and a
     * name with no dot gives an empty string.
     */
    private String getFileType(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        int i = fileName.lastIndexOf('.');
        if (i > -1) {
            return fileName.substring(i + 1);
        }
        return "";
    }

    /**
     * On Android 13 and later write access counts as held, matching PERMISSIONS, so only read is
     * checked there. Below Android 6.0 nothing is requested, because permissions on those versions
     * are granted at install.
     */
    private void checkPermissionStorage() {
        // 检查权限
        boolean hasPermissionRead = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean hasPermissionWrite = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                || ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (hasPermissionRead && hasPermissionWrite) {
            // 有权限，直接加载资源
            displayFile();
        } else {
            // 没有权限，去请求
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ActivityCompat.requestPermissions(this, PERMISSIONS,
                        PERMISSION_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean isAllGranted = true;
        // Results for other request codes are ignored. The loop stops at the first denial; after a
        // denial nothing is displayed. With an empty results array the flag stays true and the
        // file is shown.
        if (requestCode == PERMISSION_REQUEST_CODE) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            // 如果所有权限都授予了，就加载文件
            if (isAllGranted) {
                displayFile();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the reader from the layout before calling its onStop.
        if (mTbsReaderView != null) {
            mPreviewLayout.removeAllViews();
            mTbsReaderView.onStop();
            mTbsReaderView.destroyDrawingCache();
        }
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }
}
