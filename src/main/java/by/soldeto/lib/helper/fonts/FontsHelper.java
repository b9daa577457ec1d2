/*
 * Walks an activity's view tree depth first and passes TextViews to callbacks: either every
 * TextView, or only those whose text equals a given string. To reach the action bar title, the
 * title is set to a placeholder of eight spaces, the tree is searched for a TextView showing
 * exactly that text, and the original title is put back. A null title comes back as "". This
 * depends on setTitle updating the title view before the search runs.
 */
package by.soldeto.lib.helper.fonts;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

@SuppressWarnings("deprecation")

public class FontsHelper {

	/**
	 * Fonts are applied in the constructor, so the instance run returns has already styled every
	 * TextView.
	 */
	private FontsHelper(Activity activity, FontsHelperInterface fontsHelperInterface) {
        setTypefaceToAll(activity, fontsHelperInterface);
	}
	
	public static View getActionBarView(Activity activity){
		// Looks up the "action_bar_container" id by name at runtime in the android package.
		return activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier("action_bar_container", "id", "android"));
	}
	
	public static FontsHelper run(Activity activity, FontsHelperInterface fontsHelperInterface){
		return new FontsHelper(activity, fontsHelperInterface);
	}
	
	@SuppressLint("NewApi")
	public static void scanForActionBarTextView(Activity activity, SearchTextViewInterface searchTextViewInterface){
		// Does nothing unless there is an activity, a framework action bar and a callback.
		if(activity != null && activity.getActionBar() != null && searchTextViewInterface != null){
            ActionBar actionBar = activity.getActionBar();
            String actionBarTitle = "";
            
            if(actionBar.getTitle() != null){
            	actionBarTitle = actionBar.getTitle().toString();
        	}
            
            String seatchText = "        ";
            
        	actionBar.setTitle(seatchText);
        	
			// The search starts at the window root, so any other TextView whose text is exactly
			// eight spaces is reported too; every match is passed to found, not only the first.
			searchForTextViewWithTitle(activity.findViewById(android.R.id.content).getRootView(), seatchText, searchTextViewInterface);
			
			actionBar.setTitle(actionBarTitle);			

        }
	}
	
	@SuppressLint("NewApi")
	public static void scanForTextViewWithText(Activity activity, String text, SearchTextViewInterface searchTextViewInterface){
		if(activity != null && text != null && searchTextViewInterface != null){
            
        	searchForTextViewWithTitle(activity.findViewById(android.R.id.content).getRootView(), text, searchTextViewInterface);

        }
	}
	
	@SuppressLint("NewApi")
	public static void setActionBarFont(Activity activity, final Typeface typeface){
		
		if(activity != null && activity.getActionBar() != null){
            ActionBar actionBar = activity.getActionBar();
            String actionBarTitle = "";
            
            if(actionBar.getTitle() != null){
            	actionBarTitle = actionBar.getTitle().toString();
        	}
            
            String seatchText = "        ";
            
        	actionBar.setTitle(seatchText);
        	
			// Unlike scanForActionBarTextView, this searches only the action bar container's
			// subtree, and each matching view gets the typeface.
			searchForTextViewWithTitle(getActionBarView(activity), seatchText, new SearchTextViewInterface() {

				@Override
				public void found(TextView textView) {
					textView.setTypeface(typeface);
				}
			});
			
			actionBar.setTitle(actionBarTitle);			

        }
	}
	
	private static void setTypefaceToAll(Activity activity, FontsHelperInterface fontsHelperInterface){
        setTypefaceToAll(activity.findViewById(android.R.id.content).getRootView(), fontsHelperInterface);
    }
    
    /**
     * ViewGroups are only recursed into, so the callback sees just the TextViews; a null callback
     * makes the walk do nothing.
     */
    private static void setTypefaceToAll(View view, FontsHelperInterface fontsHelperInterface){
        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;
            int countChildren = viewGroup.getChildCount();
            
            for(int i=0; i<countChildren; i++){
                setTypefaceToAll(viewGroup.getChildAt(i), fontsHelperInterface);
            }
        }
        
        else if(view instanceof TextView){
            TextView textView = (TextView) view;
            
            if(fontsHelperInterface != null)
                fontsHelperInterface.setFont(textView);
        }
    }
    
 	private static void searchForTextViewWithTitle(View view, String title, SearchTextViewInterface searchTextViewInterface){
        if(view instanceof ViewGroup){
            ViewGroup viewGroup = (ViewGroup) view;
            int countChildren = viewGroup.getChildCount();
            
            for(int i=0; i<countChildren; i++){
                searchForTextViewWithTitle(viewGroup.getChildAt(i), title, searchTextViewInterface);
            }
        }
        
        else if(view instanceof TextView){
            TextView textView = (TextView) view;
            
            // The match is exact, whitespace included, against the view's current text.
            if(textView.getText().toString().equals(title) && searchTextViewInterface != null)
            	searchTextViewInterface.found(textView);
        }
    }

	public static interface FontsHelperInterface{
		public void setFont(TextView textView);
	}
	
	public static interface SearchTextViewInterface {
		public void found(TextView textView);
	}
}
