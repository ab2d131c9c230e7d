/*
 * Builds the home screen of a loan app: it reads the user's id, gsf, phone and payment numbers
 * from encrypted preferences, fills three icon menus, and asks one API base for the running loan
 * balance, the upkeep wallet balance and a recent transaction list. Each request runs through
 * Volley, and its result is written to views inside runOnUiThread after a check that the activity
 * is still alive. The upkeep response also stores remainingAmount, serviceId and serviceBundle,
 * which the withdraw menu click reads later. onCreate must set the URLs, read preferences, find
 * the views and build the grids before it starts the fetches, because their callbacks write to
 * those views. A toggle icon blurs or unblurs the balances and the mini-statement panel.
 */
package com.ralsaria.helb.newfiles;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralsaria.helb.ExpandableHeightGridView;
import com.ralsaria.helb.R;
import com.ralsaria.helb.Tutorial;
import com.ralsaria.helb.listviewfeed.app.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.codemybrainsout.ratingdialog.RatingDialog;
import com.github.javiersantos.bottomdialogs.BottomDialog;

import app.ui.ImageTextAdapter;
import app.ui.NavAdapter;
import helpers.Transaction;
import helpers.TransactionAdapter;
import helpers.UpdateChecker;

import network.RequestManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.StringRequest;

/**
 * Holds the values shared between onCreate, the network callbacks and the click handlers: the ids
 * read from preferences (with "5" as the missing-value default), the three request URLs, and the
 * upkeep results that gate withdrawals. The title and icon lists must stay the same length and in
 * the same order as the positions handled in the grid click switches.
 */
public class MainActivity extends AppCompatActivity implements UpdateChecker.OnVersionOutdatedListener{ public int defaultCount = 8;public String phoneNumber;public String gsfNumber;public String idNumber;public String transactionUrl;public String serviceId;public String remainingAmount;public String upkeepUrl;public String runningBalanceUrl;public ArrayList thirdGridTitles;public ArrayList secondGridTitles;public ArrayList firstGridTitles;public ArrayList thirdGridIcons;public ArrayList secondGridIcons;public ArrayList firstGridIcons;public final String profileTag = "profile";public final String closeTag = "close";public final String shareTag = "share";public final String emailTag = "email";public final String contactTag = "contact";public    SharedPreferences preferences = null;public long lastUpdate = 0;private boolean blurred = false;public AppController appController;public String paymentNumber;public String baseUrl;public Bundle serviceBundle;public ImageTextAdapter firstGridAdapter;public ImageTextAdapter secondGridAdapter;public NavAdapter thirdGridAdapter;public ExpandableHeightGridView gridView1;public ExpandableHeightGridView gridView2;public ExpandableHeightGridView gridView3;private RelativeLayout miniLayout;private RelativeLayout miniStatementNullLayout;private RecyclerView miniStatementList;public TextView loanBalanceView;public TextView walletBalanceView;private ImageView iconView;private TransactionAdapter transactionAdapter;public TextView upkeepWalletView;
/**
 * baseUrl is read here, before onCreate, so every URL built in onCreate starts from it.
 */
public  MainActivity (){appController = AppController.getInstance();baseUrl= appController.getApiUrl();}


    /**
     * Rounds to the nearest whole number, so "2.5" gives 3 and "1.4" gives 1. A null or
     * non-numeric string gives 0. The withdraw click needs a result above 1, so "1.4" is refused
     * and "1.5" (rounding to 2) is allowed.
     */
    public int parseAmountToInt(String remainingAmount) {if (remainingAmount == null) {return 0;}try {return (int) Math.round(Double.parseDouble(remainingAmount));} catch (NumberFormatException e) {e.printStackTrace();return 0;}}

    /** Opens the URL in browser. */
    private void openUpdateUrl(String url, DialogInterface dialog, int which) {
        // The dialog and button index are ignored; only the URL is used.
        openUrl(url);
    }

    /** Initializes the first grid to display menu elements */
    public void initFirstGrid() {
        // Titles are indexed by grid position; gridView1's click switch maps 0, 1 and 2 to
        // tuition, withdraw and repay in this order.
        firstGridTitles = new ArrayList();
        firstGridTitles.add("PAY TUITION");
        firstGridTitles.add("WITHDRAW");
        firstGridTitles.add("PAY LOAN");

        // Icons must line up one-to-one with the titles above, because the adapter receives the
        // two lists side by side.
        firstGridIcons = new ArrayList();
        firstGridIcons.add(R.drawable.ic_paytuition);
        firstGridIcons.add(R.drawable.ic_withdraw);
        firstGridIcons.add(R.drawable.ic_send);
    }

    /** Initializes the second grid to display menu elements */
    public void initSecondGrid() {
        // Positions 0 and 1 match the loan status and tutorial cases in gridView2's click switch.
        secondGridTitles = new ArrayList();
        secondGridTitles.add("APPLICATION STATUS");
        secondGridTitles.add("APPLY SUBSEQUENT PRODUCTS");

        secondGridIcons = new ArrayList();
        secondGridIcons.add(R.drawable.ic_loanbalance);
        secondGridIcons.add(R.drawable.ic_term_loans);
    }

    /** Initializes the third grid to display menu elements */
    public void initThirdGrid() {
        // Positions 0, 1 and 2 match the home, loan statement and account cases in gridView3's
        // click switch.
        thirdGridTitles = new ArrayList();
        thirdGridTitles.add("HOME");
        thirdGridTitles.add("LOAN STATEMENT");
        thirdGridTitles.add("ACCOUNT");

        thirdGridIcons = new ArrayList();
        thirdGridIcons.add(R.drawable.ic_homenew);
        thirdGridIcons.add(R.drawable.ic_statusnm);
        thirdGridIcons.add(R.drawable.ic_personew);
    }

    /** Applies a blur effect to a given Bitmap. */
    private Bitmap applyBlur(Bitmap bitmap, float radius) {
        // A null bitmap is returned as it is, without creating a RenderScript context.
        if (bitmap != null) {
            RenderScript rs = RenderScript.create(this);
            Allocation input = Allocation.createFromBitmap(rs, bitmap);
            // The output allocation has the same type as the input, so it can be copied straight
            // back into the source bitmap.
            Allocation output = Allocation.createTyped(rs, input.getType());
            // U8_4 is four 8-bit channels per pixel, which matches an ARGB_8888 bitmap.
            ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            script.setInput(input);
            // ScriptIntrinsicBlur accepts radii above 0 and up to 25, so the 25f used by the click
            // handler is the strongest blur available.
            script.setRadius(radius);
            script.forEach(output);
            // The blur is written back into the bitmap passed in, so that bitmap must be mutable;
            // getViewBitmap returns a mutable copy or a newly created bitmap.
            output.copyTo(bitmap);
            // The context is destroyed on each call, so every blur creates and releases its own
            // RenderScript instance.
            rs.destroy();
        }
        return bitmap;
    }

    private void openUrl(String url) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets the browser start even when this is called outside the normal activity
        // flow.
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(browserIntent);
    }

    /** Fetches the running loan balance from the API and updates the UI. */
    public void fetchRunningBalance() {
        // Posts to runningBalanceUrl. The response string is parsed in the listener, and view
        // updates are posted with runOnUiThread, which runs at once if the listener is already on
        // the UI thread. If the request fails, the error listener does nothing and loanBalanceView
        // keeps its current text.
        Request strReq = new StringRequest(Request.Method.POST, runningBalanceUrl, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                Log.d("UserProfile", "saved  Response: " + response.toString());
                try {
                    // A body that is not valid JSON throws here, is caught below, and leaves the
                    // view unchanged.
                    JSONObject json = new JSONObject(response);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isFinishing() || isDestroyed()) {return;}// Check if the activity is finishing or destroyed
                            try {
                                // A missing "runningloanbalance" key throws JSONException, which
                                // is caught by the inner handler, and the view is left untouched.
                                String runningLoanBalance = json.getString("runningloanbalance");
                                String formattedLoanBalance;
                                // Empty text shows "0.00". Otherwise the value is formatted to two
                                // decimals in English locale, so "4500.456" becomes "4500.46", and
                                // text that does not parse becomes "0.00".
                                if (!TextUtils.isEmpty(runningLoanBalance) && runningLoanBalance != "null") {
                                    try {
                                        double balance = Double.parseDouble(runningLoanBalance);
                                        formattedLoanBalance = String.format(Locale.ENGLISH, "%.2f", balance);
                                    } catch (NumberFormatException e) {
                                        formattedLoanBalance = String.format(Locale.ENGLISH, "%.2f", 0.00);
                                    }
                                    loanBalanceView.setText(formattedLoanBalance);
                                } else {
                                    loanBalanceView.setText("0.00");
                                }
                            } catch (JSONException e) {e.printStackTrace();}
                        }
                    });
                } catch (JSONException e) {e.printStackTrace();}
            }
        }, new Response.ErrorListener() {@Override
        public void onErrorResponse(VolleyError error) {
        }
        }) {@Override
        public Map getParams() {
            // Volley calls getParams when it builds the request body, so these values are read
            // from the fields at send time, not when the request object is created.
            Map<String, String> params = new HashMap<>();
            params.put("idno", idNumber);
            params.put("gsf", gsfNumber);
            params.put("action", "getMobirunningbalfromAX");
            params.put("cell_phone", phoneNumber);
            params.put("version", "159");
            return params;
        }
        };
        // 60-second initial timeout, one retry, and a backoff multiplier of 1, so the retry also
        // waits up to 60 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        // All three fetches queue under the same "exist" tag.
        RequestManager.getInstance(this.getApplicationContext()).addToRequestQueue(strReq, "exist");
    }

    /** Fetches the transaction list from the API and updates the UI. */
    public void fetchTransactions() {
        // The transaction fetch posts to the same URL as the upkeep fetch; the server tells the
        // two apart by the "action" parameter.
        Request strReq = new StringRequest(Request.Method.POST, transactionUrl, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String) response);
            }

            public void handleResponse(String response) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {return;}
                        try {
                            // Missing keys or invalid JSON throw JSONException, which is caught at
                            // the end; no views change in that case unless the layout switch below
                            // has already run.
                            JSONObject jObj = new JSONObject(response);
                            String transactionList = jObj.getString("transactionList");
                            // An empty list string shows the empty-state layout. The JSONArray
                            // parse below then throws on the empty text and is caught, so the
                            // previous adapter stays in place.
                            if (transactionList != null && !transactionList.isEmpty()) {
                                miniStatementNullLayout.setVisibility(View.GONE);
                                miniLayout.setVisibility(View.VISIBLE);
                            } else {
                                miniStatementNullLayout.setVisibility(View.VISIBLE);
                                miniLayout.setVisibility(View.GONE);
                                }

                            List<Transaction> transactions = new ArrayList<>();
                            // transactionList is itself JSON text holding an array, so it is
                            // parsed a second time here.
                            JSONArray tran = new JSONArray(transactionList);
                            for (int i = 0; i < tran.length(); i++) {
                                JSONObject tra = tran.getJSONObject(i);
                                Transaction item = new Transaction();
                                String amount = tra.getString("amount");
                                String finishTime = tra.getString("finishTime");
                                String transactionID = tra.getString("mmTransactionId");
                                item.amount = amount;
                                item.finishTime = finishTime;
                                item.transactionId = transactionID;
                                // Every item is labelled "Withdrawal" whatever the response
                                // contains.
                                item.type ="Withdrawal";
                                transactions.add(item);
                            }
                            // Each successful response builds a new adapter that replaces the
                            // previous one rather than merging into it.
                            transactionAdapter = new TransactionAdapter(MainActivity.this, transactions);
                            miniStatementList.setAdapter(transactionAdapter);
                            miniStatementList.setLayoutManager(new LinearLayoutManager(MainActivity.this));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the empty-state layout is shown, but miniLayout's visibility
                // is not changed.
                miniStatementNullLayout.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            public Map getParams() {
                // "phone" and "cell_phone" both carry phoneNumber.
                Map<String, String> params = new HashMap<>();
                params.put("phone", phoneNumber);
                params.put("idno",idNumber);
                params.put("gsf", gsfNumber);
                params.put("cell_phone", phoneNumber);
                params.put("action", "safaricomgetransactionlistUssdUat");
                params.put("version","159");
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        RequestManager.getInstance(this.getApplicationContext()).addToRequestQueue(strReq, "exist");
    }

    /** Shows a dialog that offers to open the update URL. */
    private void showUpdateDialog(String url) {new AlertDialog.Builder(this).setTitle("New Version Available").setMessage("Please, update app to the newest version.").setPositiveButton("Update", (dialog, which) -> openUpdateUrl(url, dialog, which)).setNegativeButton("Cancel", (dialog, which) -> dialog.dismiss()).show();}

    /** Captures a bitmap of the given view. */
    private Bitmap getViewBitmap(View view) {
        // View size, used for the fallback bitmap
        int width = view.getWidth();
        // Drawing cache: enable, build, read, then disable. The bitmap read from the cache is
        // copied below so the caller gets its own mutable bitmap, which applyBlur needs because it
        // writes in place.
        int height = view.getHeight();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache(true);
        Bitmap bitmap = view.getDrawingCache();
        view.setDrawingCacheEnabled(false);
        // The cache is used only if it exists, is not recycled and has a non-zero size.
        if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            return bitmap.copy(bitmap.getConfig(), true);
        }
        // If the cache is unusable but the view has been laid out, a plain white ARGB_8888 bitmap
        // of the view's size is returned instead, so the blur still produces a background.
        if (width > 0 && height > 0) {
            Bitmap fallbackBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(fallbackBitmap);
            canvas.drawColor(Color.WHITE);
            return fallbackBitmap;
        }
        if (bitmap != null && bitmap.isRecycled()) {
            bitmap.recycle();
        }
        // Null means the view has no size yet (for example, before layout); the click handler then
        // leaves the background alone.
        return null;
    }

    /** Fetches the upkeep allocation balance from the API and updates the UI. */
    public void fetchUpkeepBalance() {
        // Besides showing the wallet balance, this fetch is the only place in the else path of the
        // withdraw click where serviceId and serviceBundle are set.
        Request strReq = new StringRequest(Request.Method.POST, upkeepUrl,
                new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleResponse((String) response);
                    }

                    public void handleResponse(String response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The liveness check keeps a late response from touching the views
                                // or fields of an activity that has finished.
                                if (isFinishing() || isDestroyed()) {return;}
                                try {
                                    JSONObject jObj = new JSONObject(response);
                                    // remainingAmount and serviceId are read later by the withdraw
                                    // click. A missing key throws before serviceBundle is rebuilt,
                                    // so an earlier bundle survives a partial response.
                                    remainingAmount = jObj.getString("remainingAmount");
                                    serviceId = jObj.getString("serviceId");
                                    // The bundle uses the keys "RemainingAmount" and "ServiceId",
                                    // which the withdraw screen receives through intent.putExtras.
                                    serviceBundle = new Bundle();
                                    serviceBundle.putString("RemainingAmount", remainingAmount);
                                    serviceBundle.putString("ServiceId",serviceId);
                                    // Stays 0.00 when remainingAmount is not a number, so both
                                    // wallet lines still show an amount.
                                    double balance = 0.00;
                                    // A null string throws NullPointerException rather than
                                    // NumberFormatException, and that is not caught here.
                                    try {
                                        balance = Double.parseDouble(remainingAmount);
                                    } catch (NumberFormatException  ignored) {}
                                    // For example, "12000" becomes "12000.00", giving "Wallet
                                    // Balance: Ksh 12000.00" and "Upkeep Wallet: Ksh 12000.00".
                                    String formattedBalance = String.format(Locale.ENGLISH, "%.2f", balance);
                                    walletBalanceView.setText(String.format("Wallet Balance: Ksh %s", formattedBalance));
                                    upkeepWalletView.setText(String.format("Upkeep Wallet: Ksh %s", formattedBalance));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("phone", phoneNumber);
                params.put("idno",idNumber);
                params.put("gsf", gsfNumber);
                params.put("cell_phone", phoneNumber);
                params.put("action", "safaricomgetallocationupkeepbalanceUssdupgrade");
                params.put("version","159");
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1f));
        RequestManager.getInstance(this.getApplicationContext()).addToRequestQueue(strReq, "exist");
    }

    /**
     * Called by UpdateChecker with the update URL when the installed version is outdated.
     */
    @Override
    public void onVersionOutdated(String s) {showUpdateDialog(s);}

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nmain);
        // The version check runs first; if the version is outdated, onVersionOutdated shows the
        // update dialog over this screen.
        UpdateChecker.with(this).setListener(this).check();
        // The transaction and upkeep URLs are the same; only the running balance URL differs.
        transactionUrl = baseUrl + "mobiapi.php?rquest=getMiniApp";
        upkeepUrl = baseUrl + "mobiapi.php?rquest=getMiniApp";
        runningBalanceUrl = baseUrl + "mobiapi.php?rquest=getMobirunningbalfromAX";
        // If no preferences object is returned, the id fields stay null instead of taking the "5"
        // default.
        SharedPreferences sharedPreferences = AppController.getEncryptedPreferences(MainActivity.this);
            if (sharedPreferences != null) {
                // "5" is the missing-value default; the withdraw click and the fetch guard at the
                // end of onCreate compare phoneNumber against it.
                idNumber = sharedPreferences.getString("idno", "5");
                gsfNumber = sharedPreferences.getString("gsf", "5");
                phoneNumber = sharedPreferences.getString("phonenumber", "5");
                paymentNumber = sharedPreferences.getString("paymentnumber", "5");
            }
        // The rating dialog is built on every onCreate. The library's session and threshold
        // settings decide whether it appears and whether the feedback form is used instead.
        new RatingDialog.Builder(this).session(3).threshold(4).ratingBarColor(R.color.yellow).title("Kindly rate your experience with us?").titleTextColor(R.color.black).positiveButtonTextColor(R.color.blue).negativeButtonTextColor(R.color.red).formTitle("Submit Feedback").formHint("Tell us where we can improve").formSubmitText("Submit").formCancelText("Cancel").playstoreUrl("https://play.google.com/store/apps/details?id=com.ralsaria.helb").onRatingBarFormSumbit(new RatingDialog.Builder.RatingDialogFormListener() {
            @Override
                    public void onFormSubmitted(String s) {
                        Log.i("UserProfile", "Feedback:" + s);
                        // Submitted feedback is sent through an email chooser, with the stored id
                        // number added to the subject line.
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@mobileapp.example"});
                        intent.putExtra(Intent.EXTRA_TEXT, s);
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Mobile app suggestions .... student id: " + idNumber);
                    intent.setType("message/rfc822");
                    startActivity(Intent.createChooser(intent, "Send Email Via Gmail"));
                }
            }).build().show();


        // The icon starts as the open eye, which matches blurred starting as false.
        iconView = findViewById(R.id.icon);
        Drawable closedIcon = getDrawable(R.drawable.ic_eyeclosed);
        Drawable openIcon = getDrawable(R.drawable.ic_baseline_remove_red_eye_24);
        iconView.setImageDrawable(openIcon);

        loanBalanceView = findViewById(R.id.LBL);
        upkeepWalletView = findViewById(R.id.walletb);
        walletBalanceView = findViewById(R.id.uwallet);
        miniStatementList = findViewById(R.id.ministatement);
        miniStatementNullLayout = findViewById(R.id.ministatementnull);
        miniLayout = findViewById(R.id.mini);
        // Each init call must run before its adapter is built, because the lists are created
        // inside it.
        initFirstGrid();
        firstGridAdapter = new ImageTextAdapter(this, firstGridTitles, firstGridIcons);
        gridView1 = findViewById(R.id.gridView1);
        // setExpanded is called on each grid before its adapter is set.
        gridView1.setExpanded(true);
        gridView1.setAdapter(firstGridAdapter);
        initSecondGrid();
        secondGridAdapter = new ImageTextAdapter(this, secondGridTitles, secondGridIcons);
        gridView2 = findViewById(R.id.gridView2);
        gridView2.setExpanded(true);
        gridView2.setAdapter(secondGridAdapter);
        initThirdGrid();
        thirdGridAdapter = new NavAdapter(this, thirdGridTitles, thirdGridIcons);
        gridView3 =  findViewById(R.id.gridView3);
        gridView3.setExpanded(true);
        gridView3.setAdapter(thirdGridAdapter);

        // Each tap flips blurred and applies or removes both effects, so the icon and the views
        // always change state together.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurred = !blurred; // toggle blur
                iconView.setImageDrawable(blurred ? closedIcon : openIcon);

                if (blurred) {
                    // Radius 8 with NORMAL style blurs the glyphs through the text paint. Mask
                    // filters need software rendering, so each view is first switched to a
                    // software layer.
                    BlurMaskFilter smallBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
                    walletBalanceView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    walletBalanceView.getPaint().setMaskFilter(smallBlur);

                    loanBalanceView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    loanBalanceView.getPaint().setMaskFilter(smallBlur);

                    upkeepWalletView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    upkeepWalletView.getPaint().setMaskFilter(smallBlur);

                    // The snapshot includes miniLayout's children, so the new background is a
                    // blurred copy drawn behind the live children.
                    Bitmap background = getViewBitmap(miniLayout);
                    if (background != null) {
                        // 25f is the highest radius ScriptIntrinsicBlur accepts.
                        Bitmap blurredBg = applyBlur(background, 25f); // bigger blur
                        miniLayout.setBackground(new BitmapDrawable(getResources(), blurredBg));
                    }
                } else {
                    // Clearing the background removes the blurred snapshot, and also any
                    // background the layout had set.
                    miniLayout.setBackground(null);
                    // The software layer is kept when unblurring; only the mask filters are
                    // removed.
                    walletBalanceView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    walletBalanceView.getPaint().setMaskFilter(null);

                    upkeepWalletView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    upkeepWalletView.getPaint().setMaskFilter(null);

                    loanBalanceView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                    loanBalanceView.getPaint().setMaskFilter(null);
                }
            }
        });


        /* Handling Mane Menu Click events  */
        gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
              // Positions follow the order of firstGridTitles: tuition, withdraw, repay.
              switch (position) {
                    case 0:
                        // Tuition only shows a "not yet available" dialog that cannot be cancelled
                        // and must be dismissed with OK.
                        new BottomDialog.Builder(MainActivity.this).setTitle("Tuition").setContent("Not yet available .").setPositiveText("OK").setCancelable(false).setIcon(R.drawable.helb).setPositiveTextColorResource(android.R.color.white).setNegativeTextColorResource(android.R.color.white).onPositive(new BottomDialog.ButtonCallback() {
                           @Override
                            public void onClick(BottomDialog dialog) {
                                dialog.dismiss();
                            }
                        }).show();
                        break;
                   case 1:
                       // A phone number equal to the "5" default means none was stored, and the
                       // no-funds dialog below is shown.
                       if ((phoneNumber != null)&&!phoneNumber.equals("5")) {
                           // When this activity's intent carries extras, the click only copies
                           // serviceId and RemainingAmount from them into the fields and opens
                           // nothing.
                           Bundle bundle = getIntent().getExtras();
                           if (bundle != null) {
                               serviceId = bundle.getString("serviceId");
                               remainingAmount = bundle.getString("RemainingAmount");
                           } else {
                               // Without extras, the withdraw screen opens only if the upkeep
                               // fetch has set serviceId and the rounded amount is above 1;
                               // otherwise the no-funds dialog is shown.
                               int amount = parseAmountToInt(remainingAmount);
                               if ((serviceId != null) && (amount > 1)) {
                                   Intent intent = new Intent(MainActivity.this, withdraw.class);
                                   // serviceBundle is created in the same upkeep response that
                                   // sets serviceId, so it exists whenever this line is reached.
                                   intent.putExtras(serviceBundle);
                                   intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                   startActivity(intent);
                               }else{
                                   // Shown when there is no serviceId or the rounded balance is 1
                                   // or less.
                                   new BottomDialog.Builder(MainActivity.this).setTitle("Loan Withdrawal").setContent("No active funds allocated").setPositiveText("OK").setCancelable(false).setIcon(R.drawable.helb).setPositiveBackgroundColorResource(R.color.colorPrimary).setPositiveTextColorResource(android.R.color.white).onPositive(new BottomDialog.ButtonCallback() {@Override
                                   public void onClick(BottomDialog dialog) {dialog.dismiss();}}).show();
                               }
                           }
                       }
                       else{
                                   // Same dialog as above, shown when no phone number is stored.
                                   new BottomDialog.Builder(MainActivity.this).setTitle("Loan Withdrawal").setContent("No active funds allocated").setPositiveText("OK").setCancelable(false).setIcon(R.drawable.helb).setPositiveBackgroundColorResource(R.color.colorPrimary).setPositiveTextColorResource(android.R.color.white).onPositive(new BottomDialog.ButtonCallback() {@Override
                                   public void onClick(BottomDialog dialog) {dialog.dismiss();}}).show();
                       }
                        break;
                    case 2:
                        // Repay opens the Mpesa screen and, unlike the second and third grids,
                        // does not finish this activity.
                        Intent repay = new Intent(MainActivity.this, Mpesa.class);
                        repay.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(repay);
                        break;

                }
            }
        });
        gridView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
               // Both items start their screen and then finish this activity, so Back does not
               // return here.
               switch (position) {
                    case 0:
                        startActivity(new Intent(MainActivity.this, LoanStatus.class));
                        finish();
                        break;
                    case 1:
                        startActivity(new Intent(MainActivity.this, Tutorial.class));
                        finish();
                        break;
                }
            }
        });
        gridView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // Home starts a fresh MainActivity and finishes this one, so onCreate runs
                        // again along with every fetch, the update check and the rating prompt.
                        startActivity(new Intent(MainActivity.this, MainActivity.class));
                        finish();
                        break;
                    case 1:
                        startActivity(new Intent(MainActivity.this, LoanStatement.class));
                        finish();
                        break;
                    case 2:
                        startActivity(new Intent(MainActivity.this, Account.class));
                        finish();
                        break;
                }
            }
        });

        // The running balance is fetched even with the default phone number; the other two
        // requests wait for a stored phone number. If preferences were unavailable, phoneNumber is
        // null and the equals call throws.
        fetchRunningBalance();// Populating loan balance view with data....
        if (!phoneNumber.equals("5")){
            fetchUpkeepBalance();//Brining Upkeep balance to mobile mini app ...
            fetchTransactions();//Populating mini recycler toview statement .....
        }
    }
}
