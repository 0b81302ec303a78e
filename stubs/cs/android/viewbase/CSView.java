// Stand-in for the maker's cs.android framework: a typed wrapper of an Android view, written from its callers in src/main/java.
package cs.android.viewbase;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cs.android.CSAndroidApplication;
import cs.java.callback.CSRunWith;
import cs.java.collections.CSList;
import cs.java.lang.CSLang;

/**
 * A view and the helpers to fill it; it is a Context wrapping the Context its view was made with.
 */
public class CSView<V extends View> extends CSContextController
{
    private static final ExecutorService IMAGE_LOADER = Executors.newFixedThreadPool(2, run -> {
        Thread thread = new Thread(run, "image loader");
        thread.setDaemon(true);
        return thread;
    });
    // The URL each image view waits for, so a late picture never lands on a reused view.
    private static final Map<View, String> IMAGE_URLS = new WeakHashMap<>();
    private final V _view;

    public CSView(CSView<?> parent, CSLayoutId layout)
    {
        this(parent.context(), layout);
    }

    public CSView(Context context, CSLayoutId layout)
    {
        this(context, layout.id, null);
    }

    public CSView(View parentView, CSLayoutId layout)
    {
        this(parentView.getContext(), layout.id, (ViewGroup) parentView);
    }

    public CSView(int layoutRes)
    {
        this(CSAndroidApplication.instance(), layoutRes, null);
    }

    public CSView(V view)
    {
        this(view.getContext(), view);
        _view.setTag(this);
    }

    public CSView(CSView<?> parent, int viewId)
    {
        this(parent.context(), parent.asView().<V>findViewById(viewId));
        _view.setTag(this);
    }

    @SuppressWarnings("unchecked")
    private CSView(Context context, int layoutRes, ViewGroup root)
    {
        // Inflating against a root keeps the layout parameters written in the layout file.
        this(context, (V) LayoutInflater.from(context).inflate(layoutRes, root != null ? root : new FrameLayout(context), false));
        _view.setTag(this);
    }

    /**
     * A plain wrapper that leaves the view's tag alone; a controller without its own view passes null.
     */
    CSView(Context context, V view)
    {
        super(context);
        _view = view;
    }

    public static CSLayoutId layout(int layoutRes)
    {
        return new CSLayoutId(layoutRes);
    }

    public V asView()
    {
        return _view;
    }

    public CSView<View> view(int id)
    {
        return view(findView(id));
    }

    public <T extends View> CSView<T> view(int id, Class<T> type)
    {
        return new CSView<>(context(), type.cast(asView().findViewById(id)));
    }

    public CSView<View> view(View view)
    {
        return new CSView<>(context(), view);
    }

    public CSView<View> view(CSLayoutId layout, ViewGroup parent)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout.id, parent, false);
        parent.addView(view);
        return view(view);
    }

    public <T extends View> T findView(int id)
    {
        return asView().findViewById(id);
    }

    public CSView<View> parent()
    {
        return view((View) asView().getParent());
    }

    public String text()
    {
        return ((TextView) asView()).getText().toString();
    }

    public CSView<V> text(String text)
    {
        ((TextView) asView()).setText(text);
        return this;
    }

    public void setText(int id, String text)
    {
        view(id).text(text);
    }

    public CSView<V> show()
    {
        return visible(true);
    }

    public CSView<V> hide()
    {
        return visible(false);
    }

    protected void hide(int id)
    {
        view(id).hide();
    }

    protected void show(boolean visible, int... ids)
    {
        for (int id : ids) view(id).visible(visible);
    }

    public CSView<V> visible(boolean visible)
    {
        asView().setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public CSView<V> gone(boolean gone)
    {
        return visible(!gone);
    }

    public CSView<V> fadeIn()
    {
        if (asView().getVisibility() == View.VISIBLE) return this;
        asView().setVisibility(View.VISIBLE);
        AlphaAnimation fade = new AlphaAnimation(0, 1);
        fade.setDuration(500);
        asView().startAnimation(fade);
        return this;
    }

    public CSView<V> hideIfEmpty()
    {
        CharSequence text = ((TextView) asView()).getText();
        return visible(text != null && text.length() > 0);
    }

    /**
     * Loads the picture on a background thread and shows it on the main thread; null or empty clears the view.
     */
    public CSView<V> image(String url)
    {
        ImageView image = (ImageView) asView();
        // A row bound again to the picture it shows keeps it, rather than blinking empty while it loads again.
        if (url != null && url.equals(IMAGE_URLS.get(image)) && image.getDrawable() != null) return this;
        IMAGE_URLS.put(image, url);
        image.setImageDrawable(null);
        if (url == null || url.isEmpty()) return this;
        Handler main = new Handler(Looper.getMainLooper());
        IMAGE_LOADER.execute(() -> {
            Bitmap loaded = loadBitmap(url);
            main.post(() -> {
                if (loaded == null) CSLang.warn("Image not loaded", url);
                else if (url.equals(IMAGE_URLS.get(image))) image.setImageBitmap(loaded);
            });
        });
        return this;
    }

    private static Bitmap loadBitmap(String url)
    {
        try (InputStream in = new URL(url).openStream())
        {
            return BitmapFactory.decodeStream(in);
        }
        catch (Exception e)
        {
            return null;
        }
    }

    public CSView<V> image(int drawableRes)
    {
        IMAGE_URLS.remove(asView());
        ((ImageView) asView()).setImageResource(drawableRes);
        return this;
    }

    public CSView<V> height(int height)
    {
        ViewGroup.LayoutParams params = asView().getLayoutParams();
        if (params == null) params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        params.height = height;
        asView().setLayoutParams(params);
        return this;
    }

    public int getHeight()
    {
        return asView().getHeight();
    }

    public int getTopRelativeTo(View ancestor)
    {
        int top = 0;
        for (View view = asView(); view != null && view != ancestor; view = (View) view.getParent())
            top += view.getTop();
        return top;
    }

    public CSView<V> onClick(View.OnClickListener listener)
    {
        asView().setOnClickListener(listener);
        return this;
    }

    public CSView<V> onChecked(CompoundButton.OnCheckedChangeListener listener)
    {
        ((CompoundButton) asView()).setOnCheckedChangeListener(listener);
        return this;
    }

    public CSView<V> setChecked(boolean checked)
    {
        ((CompoundButton) asView()).setChecked(checked);
        return this;
    }

    public boolean isChecked()
    {
        return ((CompoundButton) asView()).isChecked();
    }

    public CSView<V> onTextChange(CSRunWith<String> onChange)
    {
        ((TextView) asView()).addTextChangedListener(new TextWatcher()
        {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                onChange.run(s.toString());
            }
        });
        return this;
    }

    public ScrollView asScroll()
    {
        return (ScrollView) asView();
    }

    public ListView asListView()
    {
        return (ListView) asView();
    }

    public TextView asTextView()
    {
        return (TextView) asView();
    }

    public FrameLayout asFrame()
    {
        return (FrameLayout) asView();
    }

    public LinearLayout getLinear(int id)
    {
        return findView(id);
    }

    public ViewGroup getViewGroup(int id)
    {
        return findView(id);
    }

    public TextView textView(int id)
    {
        return findView(id);
    }

    public FrameLayout getFrame(int id)
    {
        return findView(id);
    }

    public Button getButton(int id)
    {
        return findView(id);
    }

    public CompoundButton getCompound(int id)
    {
        return findView(id);
    }

    public Spinner getSpinner(int id)
    {
        return findView(id);
    }

    public EditText getEditText(int id)
    {
        return findView(id);
    }

    public DatePicker getDatePicker(int id)
    {
        return findView(id);
    }

    public TimePicker getTimePicker(int id)
    {
        return findView(id);
    }

    public WebView getWebView(int id)
    {
        return findView(id);
    }

    public SwipeRefreshLayout getPull(int id)
    {
        return findView(id);
    }

    protected int dimension(int dimenRes)
    {
        return getResources().getDimensionPixelSize(dimenRes);
    }

    protected CSList<String> getStringList(int arrayRes)
    {
        return new CSList<>(Arrays.asList(getResources().getStringArray(arrayRes)));
    }

    protected View inflateLayout(ViewGroup parent, int layoutRes)
    {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    protected void setSpinnerData(Spinner spinner, int itemLayout, int dropDownLayout, Collection<String> data)
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(spinner.getContext(), itemLayout, new ArrayList<>(data));
        adapter.setDropDownViewResource(dropDownLayout);
        spinner.setAdapter(adapter);
    }

    protected void setSpinnerData(Spinner spinner, Collection<String> data)
    {
        setSpinnerData(spinner, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, data);
    }
}
