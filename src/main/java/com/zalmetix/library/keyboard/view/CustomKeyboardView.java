/*
 * Wraps an Android KeyboardView in a RelativeLayout and switches it between a qwerty and a symbol
 * Keyboard, showing the matching hint overlay for each. The constructor inflates the child layout
 * but does not build the Keyboards until the first global layout gives a nonzero width.
 * setKeyboardLayout then builds both Keyboards against a context whose display width is that view
 * width, so percentage key widths follow the view rather than the screen. Keys arrive in onKey:
 * code 0 toggles the layout, and other codes go to keyListener with uppercase letters lowered.
 * Hiding and showing is done by changing the view's height.
 */
package com.zalmetix.library.keyboard.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalmetix.library.keyboard.KeyboardResources;

public class CustomKeyboardView extends RelativeLayout implements KeyboardView.OnKeyboardActionListener {
   
	/**
	 * Must be assigned before the first key other than the toggle is pressed, because onKey calls
	 * it directly.
	 */
	public KeyActionListener keyListener;
	
	private Keyboard qwertyKeyboard;
    private Keyboard symbolKeyboard;
    private KeyboardView keyboardView;

    private View qwertyKeyHintOverlay;
    private View symbolKeyHintOverlay;
    
    /**
     * Records which Keyboard is showing, so that setKeyboardLayout keeps the current layout when
     * it rebuilds both Keyboards.
     */
    private int layoutState = LAYOUT_QWERTY;
    private static final int LAYOUT_QWERTY = 0;
    private static final int LAYOUT_SYMBOL = 1;
    
    public CustomKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflateKeyboard();
    }
    
    /**
     * Swaps the Keyboard and the overlays together. INVISIBLE keeps each overlay's space, so the
     * layout does not shift on toggle.
     */
    private void toggleKeyboard(){
        if (layoutState == LAYOUT_QWERTY) {
            layoutState = LAYOUT_SYMBOL;
            keyboardView.setKeyboard(symbolKeyboard);
            qwertyKeyHintOverlay.setVisibility(View.INVISIBLE);
            symbolKeyHintOverlay.setVisibility(View.VISIBLE);
        } else if (layoutState == LAYOUT_SYMBOL) {
            layoutState = LAYOUT_QWERTY;
            keyboardView.setKeyboard(qwertyKeyboard);
            qwertyKeyHintOverlay.setVisibility(View.VISIBLE);
            symbolKeyHintOverlay.setVisibility(View.INVISIBLE);
        }
    }
    
    public void inflateKeyboard() {
        // Inflated with a null parent, so layout params on the XML root are ignored; the view is
        // attached at the end with MATCH_PARENT width and WRAP_CONTENT height.
        ViewGroup v = (ViewGroup) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(KeyboardResources.LayoutResources.component_customkeyboardview, null);

        keyboardView = (KeyboardView) v.findViewById(KeyboardResources.IdResources.customKeyboardViewKeyboardView);
        qwertyKeyHintOverlay = v.findViewById(KeyboardResources.IdResources.qwertyKeyHintOverlay);
        symbolKeyHintOverlay = v.findViewById(KeyboardResources.IdResources.symbolKeyHintOverlay);
        
        keyboardView.setPreviewEnabled(false);
        // The listener removes itself on its first call, so the Keyboards are built only once,
        // from the first measured width; if that width is 0, nothing is built and the listener
        // does not run again.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
			@Override
			public void onGlobalLayout() {
				getViewTreeObserver().removeGlobalOnLayoutListener(this);
				if( getWidth() != 0){
					setKeyboardLayout( getWidth() );
				}
			}
    	});
        keyboardView.setOnKeyboardActionListener(this);
        
        addView(v,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * Rebuilds both Keyboards on each call. For example, with a width of 1080, a key declared as
     * 10% resolves to 108 pixels whatever the screen width is.
     */
    public void setKeyboardLayout( int width ){
    	WidthFixedContext context = new WidthFixedContext(getContext(), width);
    	qwertyKeyboard = new Keyboard( context, KeyboardResources.XmlResources.qwerty);
        symbolKeyboard = new Keyboard( context, KeyboardResources.XmlResources.symbol);
        
        if (layoutState == LAYOUT_QWERTY) {
            keyboardView.setKeyboard(qwertyKeyboard);
        } else if (layoutState == LAYOUT_SYMBOL) {
            keyboardView.setKeyboard(symbolKeyboard);
        }
    }

    @Override
    public void onKey(int primaryCode, int[] keyCodes) {
        // Key code 0 is the layout toggle key; it is never forwarded to the listener.
        if (primaryCode == 0) {
            toggleKeyboard();
        } else if( primaryCode >= 65 && primaryCode <= 90){
        	keyListener.onTypeCharacter(primaryCode + 32);
        } else {
            keyListener.onTypeCharacter(primaryCode);
        }
    }

    @Override
    public void onPress(int primaryCode) {
    }

    @Override
    public void onRelease(int primaryCode) {
    }
    
    @Override
    public void setVisibility(int visibility) {
    	switch( visibility ){
    	case View.VISIBLE:
    		setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, (int)getResources().getDimension(KeyboardResources.DimenResources.keyboard_total_height)) );
    		break;
    	case View.GONE:
    	case View.INVISIBLE:
    		setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, 0) );
    		break;
    	}
    }
    
    @Override
    public int getVisibility() {
    	if( getHeight() == 0 ){
    		return View.INVISIBLE;
    	} else {
    		return View.VISIBLE;
    	}
    } 

    @Override
    public void onText(CharSequence text) {
    }

    @Override
    public void swipeLeft() {
    }

    @Override
    public void swipeRight() {
    }

    @Override
    public void swipeDown() {
    }

    @Override
    public void swipeUp() {
    }

    /* Key Action Listener interface */
    
    public interface KeyActionListener {
    	void onTypeCharacter( int ascii );
    	void onPressKey( int ascii );
    	void onReleaseKey( int ascii );
    }
    
    /* Layout fixing */
    
    public class WidthFixedContext extends Activity{
    	private int width;
    	
		/**
		 * attachBaseContext makes this Activity pass every context call to the given context,
		 * except getResources, which is overridden below.
		 */
		public WidthFixedContext(Context context, int width) {
			attachBaseContext(context);
			this.width = width;
		}
    	
    	@Override
		public Resources getResources() {
		    final Resources realResources = super.getResources();
		    final DisplayMetrics metrics = new DisplayMetrics();
		    metrics.setTo(realResources.getDisplayMetrics());
		    metrics.widthPixels = this.width;
		    return new Resources(realResources.getAssets(), metrics, realResources.getConfiguration());
		}
    }
}
