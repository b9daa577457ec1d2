/*
 * Keeps six screen fragments in one container and switches among them by hiding and showing. A
 * list of tags records history, with the radio screen at its root. On a change of screen, the
 * screen being left gets onFragmentHide synchronously before history changes, and the newly
 * visible one gets onFragmentShow afterwards. Menu choices take two steps: setNextSelectedFragment
 * notifies the current screen and then either trims history with a pending tag or launches an
 * activity, and next() applies that tag.
 */
package ru.branerio.dacha.navigation;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import java.util.ArrayList;

import ru.branerio.dacha.R;
import ru.branerio.dacha.activity.AboutActivity;
import ru.branerio.dacha.activity.ContactsActivity;
import ru.branerio.dacha.activity.MainActivity;
import ru.branerio.dacha.activity.SettingsActivity;
import ru.branerio.dacha.fragments.BaseFragment;
import ru.branerio.dacha.fragments.FragmentAbout;
import ru.branerio.dacha.fragments.FragmentAlarmss;
import ru.branerio.dacha.fragments.FragmentContacts;
import ru.branerio.dacha.fragments.FragmentDjs;
import ru.branerio.dacha.fragments.FragmentForYou;
import ru.branerio.dacha.fragments.FragmentNews;
import ru.branerio.dacha.fragments.FragmentPrograms;
import ru.branerio.dacha.fragments.FragmentRadio;
import ru.branerio.dacha.fragments.FragmentSettings;

public class NavigationProcessor11 {

    public interface NavigationProcessorListener {

        void onFragmentSelected(String tag);
    }

    private NavigationProcessorListener listener;

    private static final String MAIN_STACK = "MAIN_STACK";
    /**
     * Tag of the fragment that showFragment last made visible; it can differ from the newest
     * history entry after backToMain(false).
     */
    private String selectedFragmentTag;
    private String pastSelectedFragmentTag;
    private String nextSelectedFragmentTag;
    private FragmentRadio fragmentRadio;
    private FragmentNews fragmentNews;
    private FragmentDjs fragmentDjs;
    private FragmentAlarmss fragmentAlarmss;
    private FragmentPrograms fragmentPrograms;
    private FragmentForYou fragmentForYou;

    /**
     * History with the newest tag last; init puts FragmentRadio first, and removal never drops
     * below one entry.
     */
    private ArrayList<String> fragmentTagList;

    private Context context;

    /**
     * Marks that the menu launched a separate activity, so the next call to next() only resets
     * this flag.
     */
    boolean  activityStart = false;

    public static NavigationProcessor11 init(Context context) {
        NavigationProcessor11 manager = new NavigationProcessor11(context);
        return manager;
    }

    public NavigationProcessor11 setListener(NavigationProcessorListener listener){
        this.listener = listener;
        return this;
    }

    /**
     * The fragments are created first because init() adds these instances. The tag set here is
     * replaced, because init() clears it and sets it again.
     */
    private NavigationProcessor11(Context context) {

        selectedFragmentTag      = "FragmentRadio";
        nextSelectedFragmentTag  = null;

        fragmentRadio     = new FragmentRadio();
        fragmentNews      = new FragmentNews();
        fragmentPrograms  = new FragmentPrograms();
        fragmentDjs       = new FragmentDjs();
        fragmentAlarmss   = new FragmentAlarmss();
        fragmentForYou    = new FragmentForYou();

        this.context = context;
        init();
    }

    public void setFooterVisibility(){
        getFragmentNews().setFooterVisibility();
        getFragmentDjs().setFooterVisibility();
        getFragmentPrograms().setFooterVisibility();
        getFragmentAlarmss().setFooterVisibility();
        getFragmentForYou().setFooterVisibility();
    }


    public FragmentRadio getFragmentRadio() {
        return fragmentRadio;
    }

    public FragmentNews getFragmentNews() {
        return fragmentNews;
    }

    public String getSelectedFragmentTag() {
        return selectedFragmentTag;
    }

    public FragmentDjs getFragmentDjs() {
        return fragmentDjs;
    }

    public FragmentPrograms getFragmentPrograms() {
        return fragmentPrograms;
    }

    public FragmentAlarmss getFragmentAlarmss() {
        return fragmentAlarmss;
    }

    public FragmentForYou getFragmentForYou() {
        return fragmentForYou;
    }

    /**
     * Resets history to FragmentRadio alone and commits one back-stack transaction that adds all
     * six fragments to R.id.container.
     */
    public void init() {

        clear();

        selectedFragmentTag     = "FragmentRadio";

        fragmentTagList.add(selectedFragmentTag);

        // Everything except the radio fragment is added hidden, so switching is a hide plus a
        // show. The tags here must match the strings used by setNextSelectedFragment, including
        // FragmentAlarms for the alarms screen.
        MainActivity.get(context).getSupportFragmentManager().beginTransaction().addToBackStack(MAIN_STACK)
                .add(R.id.container, fragmentRadio, "FragmentRadio")
                .add(R.id.container, fragmentNews, "FragmentNews").hide(fragmentNews)
                .add(R.id.container, fragmentPrograms, "FragmentPrograms").hide(fragmentPrograms)
                .add(R.id.container, fragmentDjs, "FragmentDjs").hide(fragmentDjs)
                .add(R.id.container, fragmentAlarmss, "FragmentAlarms").hide(fragmentAlarmss)
                .add(R.id.container, fragmentForYou, "FragmentForYou").hide(fragmentForYou)
                .commit();
    }


    public int getCount(){

        return fragmentTagList.size();
    }

    /**
     * Swaps visibility from selectedFragmentTag to fragmentTag in one transaction and records the
     * new tag; with no current tag it only shows. History is left alone.
     */
    public void showFragment(String fragmentTag) {

        FragmentManager fm = MainActivity.get(context).getSupportFragmentManager();
        if (selectedFragmentTag != fragmentTag) {
            if (selectedFragmentTag != null) fm.beginTransaction().hide(fm.findFragmentByTag(selectedFragmentTag)).show(fm.findFragmentByTag(fragmentTag)).commit();
            else fm.beginTransaction().show(	fm.findFragmentByTag(fragmentTag)).commit();
            selectedFragmentTag = fragmentTag;
        }
    }

    /**
     * Pushes tag and shows it, even if it occurs deeper in history, so Radio, News, Radio gives
     * three entries. A null tag, a null current tag, or the tag already selected leaves everything
     * unchanged.
     */
    public void show(String tag) {

        if (selectedFragmentTag != null &&
                tag != null &&
                !selectedFragmentTag.equals(tag)) {

            // The outgoing screen is told while selectedFragmentTag still names it. A failed
            // lookup or cast is printed, and the switch goes on.
            try{
                ((BaseFragment)MainActivity.get(context).getSupportFragmentManager().findFragmentByTag(selectedFragmentTag)).onFragmentHide();
            }
            catch (Exception e){
                e.printStackTrace();
            }

            fragmentTagList.add(tag);

            translate();
        }
    }

    /**
     * Example: from history Radio, News it tells News onFragmentHide, pops it, shows Radio and
     * returns true. At the root only the drawer closes, and it returns false.
     */
    public boolean back() {

        MainActivity.get(context).closeDrawer();

        if (fragmentTagList == null) clear();

        if(fragmentTagList.size()> 1) {

            // Must come before the pop, because notifyCurrentFragmntOnHide targets the newest
            // entry.
            notifyCurrentFragmntOnHide();

            removeLastBackStackItem();

            translate();

            return true;
        }
        return false;
    }

    /**
     * Shows the newest history entry and calls its onFragmentShow; history must not be empty.
     */
    private void translate(){
        showFragment(fragmentTagList.get(fragmentTagList.size()-1));
        notifyCurrentFragmntOnShow();
    }

    /**
     * Every notify method addresses the newest history entry rather than selectedFragmentTag and
     * silently ignores any failure, such as an empty list, a missing tag or a fragment that is not
     * a BaseFragment.
     */
    public void notifyCurrentFragmntOnShow(){
        try{
            ((BaseFragment)MainActivity.get(context).getSupportFragmentManager().findFragmentByTag(fragmentTagList.get(fragmentTagList.size()-1))).onFragmentShow();
        }
        catch (Exception e){}
    }

    public void notifyCurrentFragmntOnHide(){
        try{
            ((BaseFragment)MainActivity.get(context).getSupportFragmentManager().findFragmentByTag(fragmentTagList.get(fragmentTagList.size()-1))).onFragmentHide();
        }
        catch (Exception e){}
    }

    public void notifyCurrentFragmntOnPause(){
        try{
            ((BaseFragment)MainActivity.get(context).getSupportFragmentManager().findFragmentByTag(fragmentTagList.get(fragmentTagList.size()-1))).onFragmentPause();
        }
        catch (Exception e){}
    }

    public void notifyCurrentFragmntOnResume(){
        try{
            ((BaseFragment)MainActivity.get(context).getSupportFragmentManager().findFragmentByTag(fragmentTagList.get(fragmentTagList.size()-1))).onFragmentResume();
        }
        catch (Exception e){}
    }

    public void notifyCurrentFragmntOnDrawerStateChanged(boolean opened){
        try{
            ((BaseFragment)MainActivity.get(context).getSupportFragmentManager().findFragmentByTag(fragmentTagList.get(fragmentTagList.size()-1))).onDrawerStateChange(opened);
        }
        catch (Exception e){}
    }

    /**
     * The newest entry hears onFragmentHide even when it is the root. With showCurrent false,
     * history is trimmed, but the visible screen and selectedFragmentTag stay unchanged.
     */
    public void backToMain(boolean showCurrent){

        // Runs before trimming so the hide reaches the screen being left rather than the root.
        notifyCurrentFragmntOnHide();

        setMainFirst();

        if(showCurrent) translate();
    }

    /**
     * Removes entries until one remains; the FragmentManager is not touched.
     */
    public void setMainFirst(){
        if (fragmentTagList == null) clear();

        while (fragmentTagList.size() > 1){
            removeLastBackStackItem();
        }
    }

    /**
     * Leaves history empty, so init() or a push must follow before translate() or the notify
     * methods can act.
     */
    public void clear() {
        selectedFragmentTag = null;
        nextSelectedFragmentTag = null;
        fragmentTagList = new ArrayList<String>();
    }

    /**
     * Changes only the tag list, not the FragmentManager back stack. Returns false when one entry
     * or fewer remain.
     */
    public boolean removeLastBackStackItem() {

        if (fragmentTagList == null) clear();

        if(fragmentTagList.size() > 1) {
            fragmentTagList.remove(fragmentTagList.size() - 1);
            return true;
        }
        return false;
    }

    public void setNextSelectedFragment(int pos){

        // Runs for every pos, including positions that only launch an activity or match no case.
        try{
            ((BaseFragment)MainActivity.get(context).getSupportFragmentManager().findFragmentByTag(fragmentTagList.get(fragmentTagList.size()-1))).onFragmentHide();
        }
        catch (Exception e){
            e.printStackTrace();
        }

        // Example: with history Radio, Djs and the position of FragmentNews, Djs gets
        // onFragmentHide, history becomes Radio, and FragmentNews waits for next(). next() then
        // hides Djs and shows News.
        switch (pos){
            case FragmentRadio.POSITION:

                setMainFirst();

                setNextSelectedFragmentTag("FragmentRadio");

                break;
            case FragmentNews.POSITION:

                setMainFirst();

                setNextSelectedFragmentTag("FragmentNews");

                break;
            case FragmentPrograms.POSITION:

                setMainFirst();

                setNextSelectedFragmentTag("FragmentPrograms");

                break;
            case FragmentDjs.POSITION:

                setMainFirst();

                setNextSelectedFragmentTag("FragmentDjs");

                break;
            case FragmentAlarmss.POSITION:

                setMainFirst();

                setNextSelectedFragmentTag("FragmentAlarms");

                break;
            case FragmentForYou.POSITION:

                setMainFirst();

                setNextSelectedFragmentTag("FragmentForYou");

                break;
            case FragmentContacts.POSITION:

                ContactsActivity.start(context);

                activityStart = true;

                break;
            case FragmentSettings.POSITION:

                SettingsActivity.start(context);

                activityStart = true;

                break;
            case FragmentAbout.POSITION:

                AboutActivity.start(context);

                activityStart = true;

                break;
        }
    }

    public void setNextSelectedFragmentTag(String nextSelectedFragmentTag) {
        this.nextSelectedFragmentTag = nextSelectedFragmentTag;
    }

    /**
     * A pending FragmentRadio goes through backToMain(true), and any other tag through show().
     * Right after an activity launch, the call only clears the flag.
     */
    public void next(){

        if (!activityStart) {

            try {
                // With no pending tag, the equals call throws, and the empty catch leaves all
                // state unchanged.
                if (nextSelectedFragmentTag.equals("FragmentRadio")) {
                    backToMain(true);
                } else show(nextSelectedFragmentTag);
                // Reached only when the switch did not throw; otherwise the tag stays pending.
                nextSelectedFragmentTag = null;
            } catch (Exception e) {

            }

        }
        else activityStart = false;
    }

    /**
     * Null-safe comparison with the tag showFragment last made visible.
     */
    public boolean currentFragmnetIs(String fragmentTag){
        return selectedFragmentTag != null &&
                fragmentTag != null &&
                selectedFragmentTag.equals(fragmentTag);
    }
}
