/*
 * Hosts a full-screen WebView page. onCreate sets up the view, JavaScript bridge and chrome
 * client, then asks for phone-state and storage permissions and, without waiting for the answer,
 * fetches an OAID and sends an init request whose reply supplies the token, page URL and extra
 * query parameters to load. File-upload requests from the page open the photo album and are
 * answered in onActivityResult through whichever upload callback was stored. The first page load
 * is covered by a loading dialog and image until it reaches 100 percent.
 */
package com.dramerix.store.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dramerix.store.R;
import com.dramerix.store.http.HttpCallback;
import com.dramerix.store.http.WanRequestHelper;
import com.dramerix.store.permission.PermissionHelper;
import com.dramerix.store.utils.JsonUtils;
import com.dramerix.store.utils.LogUtil;
import com.dramerix.store.utils.MdidHelper;
import com.dramerix.store.utils.PhotoUtils;
import com.dramerix.store.utils.SpUtil;
import com.dramerix.store.utils.ToastUtil;
import com.dramerix.store.web.WanWebChromeClient;
import com.dramerix.store.web.WanWebViewClient;
import com.dramerix.store.web.WebHelper;

import java.io.File;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity {
    private Activity context;
    private WebView webView;
    private ProgressBar progressBar;
    private ImageView imgLoading;
    /**
     * Single-Uri upload callback from the openFileChooser overloads; held until onActivityResult
     * answers it, then cleared.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Array callback from onShowFileChooser; onActivityResult answers it in preference to
     * uploadMessage on a successful pick.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private PhotoUtils photoUtils;
    private LoadingDialog progressDialog;
    /**
     * Stays true until the first load reaches 100 percent and gates the loading dialog and image.
     */
    private boolean isFirstLoad = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        initView();
        initData();
    }

    public void initView() {
        //window添加FLAG_KEEP_SCREEN_ON标记，程序运行时，屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_web);
        imgLoading = findViewById(R.id.wan_img_web_loading);
        webView = findViewById(R.id.wan_webview);
        progressBar = findViewById(R.id.wan_web_bar);
        WebHelper.init(context, webView);
        // Pages reach AndroidForJs as window.AndroidBox; only its methods marked
        // @JavascriptInterface are callable from script.
        webView.addJavascriptInterface(new AndroidForJs(), "AndroidBox");
        webView.setWebViewClient(new WanWebViewClient());
        webView.setWebChromeClient(new WanWebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // 直接确认 js 的 alert()，不弹出对话框
                result.confirm();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // Every progress callback during the first load calls show again; the dialog
                // itself is created once and reused.
                if (isFirstLoad) {
                    // 第一次加载的时候显示店铺加载框
                    if (null == progressDialog) {
                        progressDialog = new LoadingDialog(context);
                    }
                    progressDialog.show();
                    imgLoading.setVisibility(View.VISIBLE);
                }
                if (newProgress == 100) {
                    // isFirstLoad is cleared before the hide is scheduled, so later loads neither
                    // reopen the dialog nor schedule another hide.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        // 第一次加载成功后延迟0.5秒隐藏店铺
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                imgLoading.setVisibility(View.GONE);
                                if (progressDialog != null)
                                    progressDialog.dismiss();
                            }
                        }, 500);
                    }
                    progressBar.setVisibility(View.GONE);
                }
            }

            /**
             * 在Android5.0以下,调用该方法.代表webView触发文件上传请求.(点击网页上传文件按钮时候会自动触发)
             * @param uploadMsg 用于给webView传递选取到的文件(拍照,相册,文件等选取到的资源).
             *
             */
            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                // All three overloads store the single-Uri callback and open the album the same
                // way, ignoring acceptType and capture.
                uploadMessage = uploadMsg;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                uploadMessage = uploadMsg;
                choosePhoto();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                uploadMessage = uploadMsg;
                choosePhoto();
            }

            /**
             * 在Android5.0以上,调用该方法.代表webView触发文件上传请求.(点击网页上传文件按钮时候会自动触发)
             * @param filePathCallback 用于给webView传递选取到的文件(拍照,相册,文件等选取到的资源) 以数组形式.
             */
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                choosePhoto();
                // Returning true tells WebView the app will answer filePathCallback itself, which
                // onActivityResult does with the picked file or null.
                return true;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url,
                                        String userAgent,
                                        String contentDisposition,
                                        String mimeType,
                                        long contentLength) {
            }
        });
    }

    /**
     * 初始化数据
     */
    public void initData() {
        // A slot stays null for a permission already granted; requestPermission skips null
        // entries, so only missing permissions are asked for, both under the storage request code.
        String[] permissions = new String[2];
        if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
            permissions[0] = Manifest.permission.READ_PHONE_STATE;
        }
        if (!PermissionHelper.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            permissions[1] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        PermissionHelper.requestPermission(context, PermissionHelper.REQUEST_WRITE_EXTERNAL_STORAGE, permissions);
        // Runs straight away rather than waiting for the user's answer to the permission prompt.
        initSdk();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void initSdk() {
        // The init request is sent only after the OAID callback fires; the oaid value itself is
        // not read here.
        MdidHelper.getOaid(context, new MdidHelper.OnGetOaidListener() {
            @Override
            public void onResult(String oaid) {
                WanRequestHelper.init(context, new HttpCallback() {
                    @Override
                    public void onHttpSuccess(String result) {
                        String token = JsonUtils.getStringValue(result, "api_token");
                        // The token is saved even when the reply then turns out to have no url.
                        SpUtil.setInitToken(token);
                        String url = JsonUtils.getStringValue(result, "url");
                        if (TextUtils.isEmpty(url)) {
                            ToastUtil.showLong("初始化失败: url null");
                            return;
                        }
                        // The token joins the url's query string, or starts one.
                        String finalUrl = url + (url.contains("?") ? "&" : "?") + "token=" + Uri.encode(token);
                        String params = "";
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            Iterator<String> iterator = jsonObject.keys();
                            // 解析中途出错时不附加任何参数
                            String keyParams = "";
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                if (!"api_token".equals(key) && !"url".equals(key)) {
                                    // Every other top-level key is appended as "&key=value",
                                    // URL-encoded. Nested objects become their JSON text. Example:
                                    // {"url":"u","api_token":"t","a":1} gives u?token=t&a=1.
                                    keyParams += "&" + Uri.encode(key) + "=" + Uri.encode(jsonObject.getString(key));
                                }
                            }
                            params = keyParams;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Example: url h/p?x=1, token "a b" and an extra key k=v give
                        // h/p?x=1&token=a%20b&k=v.
                        finalUrl += params;
                        // The log masks the token but shows the extra parameters.
                        LogUtil.e(url + "?token=***" + params);
                        webView.loadUrl(finalUrl);
                    }

                    @Override
                    public void onHttpError(String errMsg) {
                        // On error nothing is loaded and no retry is made here.
                        ToastUtil.showLong("初始化失败：" + errMsg);
                    }
                });
            }

        });

    }

    private void choosePhoto() {
        // PhotoUtils is fetched on the first upload request and reused later, including by
        // onActivityResult's checks.
        if (null == photoUtils) {
            photoUtils = PhotoUtils.getInstance(context);
        }
        photoUtils.openAlbum();
    }

    /**
     * Only logs what the page sends; nothing is returned through jsonCallback.
     */
    public class AndroidForJs {
        @JavascriptInterface
        public void H5GameMutually(String json, String jsonCallback) {
            LogUtil.i(json + " --> " + jsonCallback);
        }
    }


    /**
     * 调用js中无返回值的方法，如js中以function和名字定义的函数
     *
     * @param methodName 要调用的js中的方法名称
     * @param params     方法中的所有参数
     */
    public void callJsMethod(final String methodName, String... params) {
        // Builds a javascript: URL calling methodName with every parameter as a single-quoted JS
        // string, then posts the load to the UI thread, where the WebView must be used.
        if (TextUtils.isEmpty(methodName)) {
            LogUtil.e("JsMethod is null!!!");
            return;
        }
        if (null == context || null == webView) {
            return;
        }
        final StringBuilder paramContent = new StringBuilder();
        if (null != params && params.length > 0) {
            for (int i = 0, count = params.length; i < count; i++) {
                if (i != 0) {
                    paramContent.append(",");
                }
                // 转义反斜杠、单引号和换行，防止参数跳出js字符串
                String param = String.valueOf(params[i]).replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                // Example: callJsMethod("f", "a'b", "x") yields f('a\'b','x'); a null element
                // becomes the text null, and no params give f().
                paramContent.append("'").append(param).append("'");
            }
        }
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // methodName is inserted as is, so it must be a plain JS function name reachable
                // from the page.
                String finalJsMethod = String.format("javascript:%s(%s)", methodName, paramContent.toString());
                LogUtil.i(String.format("%s --> %s", methodName, paramContent.toString()));
                webView.loadUrl(finalJsMethod);

            }
        });
    }

    /**
     * 获取图片的回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.i("********** onActivityResult **********");
        try {
            //用于接收选取的文件,并返回给webView
            if (photoUtils != null && photoUtils.isSuccess(requestCode, resultCode, data)) {
                Uri content = Uri.fromFile(new File(photoUtils.getPhotoPath()));
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(new Uri[]{content});
                    uploadMessageAboveL = null;
                } else if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(content);
                    uploadMessage = null;
                }
            }
            // Any other result, such as a cancelled pick, answers both pending callbacks with null
            // so the page can open the chooser again.
            if (photoUtils != null && !photoUtils.isSuccess(requestCode, resultCode, data)) {
                if (uploadMessage != null) {
                    uploadMessage.onReceiveValue(null);
                    uploadMessage = null;
                }
                if (uploadMessageAboveL != null) {
                    uploadMessageAboveL.onReceiveValue(null);
                    uploadMessageAboveL = null;
                }
            }

        } catch (Exception e) {
            // An exception thrown while answering is only logged; any callback not yet cleared
            // stays stored.
            LogUtil.i("get photo Exception");
        }
    }

    private long exitTime = 0;
    @Override
    public void onBackPressed() {
        // exitTime starts at 0, so the first press always shows the toast; a second press within
        // 2000 ms finishes the activity, while a later one restarts the window.
        if ((System.currentTimeMillis() - exitTime) > 2000) {
            Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }
}
