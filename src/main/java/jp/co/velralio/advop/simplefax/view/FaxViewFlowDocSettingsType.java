/*
 * Runs a single shared screen for picking the fax original type from a radio-style list shown
 * inside a ViewFlipper that belongs to the caller. onCreate builds the rows from the job setting
 * holder's table of supported types and loads the animations, then calls update, which inflates
 * the page, slides it in and wires the list and back button. Tapping a row only changes the
 * pending mType and redraws the radio states. performOkay, run by the back button, writes the
 * choice to the holder, adjusts auto density and broadcasts when the type changed. setViewFlipper
 * must be called before onCreate, and onClose drops every reference, including the static
 * instance.
 */
package jp.co.velralio.advop.simplefax.view;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.velralio.advop.simplefax.R;
import jp.co.velralio.advop.simplefax.application.Buzzer;
import jp.co.velralio.advop.simplefax.application.JobSettingDataHolder;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.AutoDensity;
import jp.co.velralio.advop.ssdk.function.fax.attribute.standard.OriginalType;

public class FaxViewFlowDocSettingsType
implements View.OnClickListener, View.OnTouchListener, Animation.AnimationListener
{
	private final static String TAG = "KF:VW:VwFlwDocType";

    /**
     * Shared instance: created by getInstance when null and set back to null by onClose, so
     * isPopupWindow reports whether the screen is open.
     */
    private static FaxViewFlowDocSettingsType mInstance;

    public final static int VIEW_FLIPPER_MODE_IN = 0;
    /**
     * In IN mode setView slides the freshly inflated page into the flipper; any other mode only
     * rebuilds the fields from a new view without adding it to the flipper.
     */
    public final static int VIEW_FLIPPER_MODE_BACK = 1;

    private Context            mContext;
    private ViewFlipper        mViewFlipper;
    private JobSettingDataHolder            mFaxSettingDataHolder;
    private LayoutInflater     mInflater;

	private Animation   mInAnimationRight;
	private Animation   mOutAnimationRight;
	private Animation   mAlphaAnimeDisabled;
	private Animation   mAlphaAnimeNormal;
	private int        mViewFlipperMode             = VIEW_FLIPPER_MODE_IN;
	private DocTypeAdapter    mDocTypeAdapter;
	private View        mDocTypeView;
	private ListView   mDocTypeListView;
	private TextView   mDocTypeTitle;
	private RelativeLayout mDocTypeBack;
	private ImageView mDocTypeBackBase;
	/**
	 * One map per row: "id" holds the OriginalType and "text" its display label, in the key order
	 * of the map the holder returns.
	 */
	private List<HashMap<String, Object>> mDocTypeList;
	/**
	 * Pending selection; while null, performOkay writes nothing back to the holder.
	 */
	private OriginalType mType = null;

    public static FaxViewFlowDocSettingsType getInstance()
    {
        if ( mInstance == null ) {
            setInstance( new FaxViewFlowDocSettingsType() );
        }
        return mInstance;
    }

    public static boolean isPopupWindow() {
        return ( mInstance != null ? true : false );
    }

    private static void setInstance( FaxViewFlowDocSettingsType nInstance )
    {
        mInstance = nInstance;
    }

    public void setViewFlipper( ViewFlipper nViewFlipper ) {
        mViewFlipper = nViewFlipper;
    }

    /**
     * Must follow setViewFlipper, because the closing update(VIEW_FLIPPER_MODE_IN) adds the page
     * to mViewFlipper.
     */
    public void onCreate( Context context )
    {
        Log.i(TAG, "[onCreate]" );
        mContext                     = context;
        FaxViewCommon view_common   = FaxViewCommon.getInstance();
        mFaxSettingDataHolder                 = view_common.getFaxApplication().getJobSettingHolder();
        mInflater                    = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );

        // Keys are display labels and values are the types they stand for.
        Map<String, OriginalType> original_type = mFaxSettingDataHolder.getSupportedOriginalTypeTextTable(context.getResources());
        mDocTypeList = new ArrayList<HashMap<String, Object>>();
        // An empty table leaves the list empty and mType null, so a later back press changes no
        // setting.
        if (original_type.size() != 0) {
        	// Starting from the holder's current type marks that row as selected, and a back press
        	// without a new choice sends no broadcast.
        	mType = mFaxSettingDataHolder.getSelectedOriginalType();
            for (String ot : original_type.keySet()) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("id", original_type.get(ot));
                map.put("text", ot);
                mDocTypeList.add(map);
            }
        }
        else{
        	Log.i(TAG, "original_type is null" );
        }

		// Each animation loads only while its field is null, so calling onCreate again before
		// onClose reuses the existing objects.
		if( mAlphaAnimeDisabled == null ) {
			mAlphaAnimeDisabled = AnimationUtils.loadAnimation( context, R.anim.alpha_animation_disabled );
		}
		if( mAlphaAnimeNormal == null ) {
			mAlphaAnimeNormal = AnimationUtils.loadAnimation( context, R.anim.alpha_animation_normal );
		}
        if( mInAnimationRight == null ) {
			mInAnimationRight = AnimationUtils.loadAnimation( context, R.anim.translate_animation_in_right );
			// Only the slide-in animation gets the listener, so onAnimationEnd runs when the new
			// page has fully entered.
			mInAnimationRight.setAnimationListener(this);
        }
        if( mOutAnimationRight == null ) {
			mOutAnimationRight = AnimationUtils.loadAnimation( context, R.anim.translate_animation_out_right );
        }
        update( VIEW_FLIPPER_MODE_IN );
    }

    /**
     * Commits the choice first, then has the parent settings screen rebuild in BACK mode for the
     * original-type entry and refresh its list, so the list shows the new value.
     */
    public void onClickBack()
    {
        Log.i(TAG, "[onClickBack]" );
        performOkay();

        FaxViewFlowDocSettings docsetting = FaxViewFlowDocSettings.getInstance();
        docsetting.update( FaxViewFlowDocSettings.VIEW_FLIPPER_MODE_BACK, FaxViewFlowDocSettings.DOC_SETTINGS_ORIGINAL_TYPE );
        docsetting.updateList();
    }

    /**
     * TEXT, TEXT_LINEART, TEXT_PHOTO, USER1 and USER2 force auto density ON; PHOTO forces it OFF;
     * any other type leaves auto density unchanged and only logs an error.
     */
    private void setLinkedSetting(OriginalType type)
    {
    	if(type.equals(OriginalType.TEXT) || type.equals(OriginalType.TEXT_LINEART) || type.equals(OriginalType.TEXT_PHOTO)
    			|| type.equals(OriginalType.USER1) || type.equals(OriginalType.USER2)){
    		mFaxSettingDataHolder.setSelectedAutoDensity( AutoDensity.ON );
    		Log.i(TAG, "linked setting, auto density on" );
    	}
    	else{
    		if(mType.equals(OriginalType.PHOTO)){
        		mFaxSettingDataHolder.setSelectedAutoDensity( AutoDensity.OFF );
        		Log.i(TAG, "linked setting, auto density off" );
    		}
    		else{
        		Log.e(TAG, "Skip linked setting, because unknown original type" );
    		}
    	}
    }

    /**
     * Removes listeners and clears references so the views and context are not held by the static
     * instance, which is cleared last so the next getInstance builds a fresh object.
     */
    public void onClose()
    {
        Log.i(TAG, "[onClose]" );
        mContext             = null;
        mInflater            = null;
        mViewFlipper         = null;
        mFaxSettingDataHolder         = null;
        mDocTypeView         = null;
        mDocTypeTitle        = null;
        mDocTypeBack         = null;
        if ( mDocTypeBackBase != null ) {
            mDocTypeBackBase.setOnClickListener(null);
            mDocTypeBackBase.setOnTouchListener(null);
            mDocTypeBackBase = null;
        }
        mType = null;
        // Only the rows currently attached to the list are reached, since getChildCount counts
        // only visible children.
        if ( mDocTypeListView != null ) {
            int cnt = mDocTypeListView.getChildCount();
            for(int i=0; i<cnt; i++){
            	View view = mDocTypeListView.getChildAt(i);
            	if ( view != null && view.findViewById( R.id.base ) != null ) {
            		view.findViewById( R.id.base ).setOnClickListener(null);
            		view.findViewById( R.id.base ).setOnTouchListener(null);
            		view.setAnimation(null);
            }
        }
            mDocTypeListView.setOnItemClickListener(null);
            mDocTypeListView.setAdapter(null);
            mDocTypeListView     = null;
            mDocTypeAdapter      = null;
        }
        if ( mDocTypeList != null ) {
            mDocTypeList.clear();
            mDocTypeList      = null;
        }
        mAlphaAnimeNormal    = null;
        mAlphaAnimeDisabled  = null;
        if ( mInAnimationRight != null ) {
            mInAnimationRight.setAnimationListener(null);
            mInAnimationRight    = null;
        }
        mOutAnimationRight   = null;
        mInstance            = null;
    }

    /**
     * The holder is always given mType, but auto density and the broadcast follow only a real
     * change. Example: holder TEXT, chosen PHOTO gives PHOTO, auto density OFF and one broadcast;
     * chosen TEXT again gives neither.
     */
    public void performOkay()
    {
    	if ( mType != null ) {
    		OriginalType currentType = mFaxSettingDataHolder.getSelectedOriginalType();
    		mFaxSettingDataHolder.setSelectedOriginalType(mType);
    		if( !currentType.equals(mType) ){
    			setLinkedSetting(mType);
    			mContext.sendBroadcast(new Intent("jp.co.velralio.advop.simplefax.UPDATE_JOB_SETTING"));
    		}
    	}
    }

    /**
     * Disables every visible row and the back button so further taps are ignored while a click is
     * being handled.
     */
    private void buttonDisabled() {
        if ( mDocTypeListView != null ) {
            int cnt = mDocTypeListView.getChildCount();
            for(int i=0; i<cnt; i++){
            	View view = mDocTypeListView.getChildAt(i);
            	if ( view != null && view.findViewById(R.id.base) != null ) {
                    view.findViewById(R.id.base).setEnabled(false);
            }
        }
        }
        if ( mDocTypeBackBase != null ) {
            mDocTypeBackBase.setEnabled(false);
        }
    }

    /**
     * A row is re-enabled only when its current animation is the shared normal alpha animation
     * from FaxViewCommon; other rows stay disabled, while the back button is always re-enabled.
     */
    private void buttonEnabled() {
        if ( mDocTypeListView != null ) {
            int cnt = mDocTypeListView.getChildCount();
            for(int i=0; i<cnt; i++){
            	View view = mDocTypeListView.getChildAt(i);
            	if ( view != null && view.findViewById( R.id.base ) != null ) {
                	FaxViewCommon viewcom   = FaxViewCommon.getInstance();
	            if( view.getAnimation() == viewcom.getAlphaAnimationNormal() ) {
                    view.findViewById( R.id.base ).setEnabled(true);
	                }
            }
        }
        }
        if ( mDocTypeBackBase != null ) {
            mDocTypeBackBase.setEnabled(true);
        }
    }

    public void update( int nMode )
    {
        Log.i( TAG, "[update] mode:" + Integer.toString( nMode ) );
        mViewFlipperMode = nMode;
        setView();
    }

    private void setView()
    {
        // A new page is inflated on every call, replacing the view fields that pointed into the
        // old one.
        mDocTypeView = mInflater.inflate( R.layout.fax_view_flipper_largemiddle, null );
        // The new page is added after the current one, shown at index 1 with the slide animations,
        // then the old page at index 0 is removed, so this expects the flipper to hold exactly one
        // page beforehand.
        if ( mViewFlipperMode == VIEW_FLIPPER_MODE_IN ) {
            mViewFlipper.setInAnimation(mInAnimationRight);
            mViewFlipper.setOutAnimation(mOutAnimationRight);
            mViewFlipper.addView( mDocTypeView );
            mViewFlipper.setDisplayedChild( 1 );
            mViewFlipper.removeViewAt( 0 );
        }
        mDocTypeListView = ( ListView ) mDocTypeView.findViewById( R.id.listview );
		mDocTypeListView.setVerticalFadingEdgeEnabled(true);
        mDocTypeAdapter = new DocTypeAdapter();
        mDocTypeListView.setAdapter( mDocTypeAdapter );

        mDocTypeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        	// No need to control Buzzer here because this is list and each item controls Buzzer.
	        HashMap<String, Object> map = (HashMap<String, Object>) mDocTypeListView.getItemAtPosition(pos);
	        // Updates only the pending choice; the holder is not touched until performOkay.
	        mType = (OriginalType) map.get("id");
	        mDocTypeAdapter.notifyDataSetChanged();
        }
        });

        mDocTypeTitle = (TextView)mDocTypeView.findViewById( R.id.title );
        mDocTypeTitle.setText( mContext.getResources().getString(R.string.txid_fax_t_013) );

        mDocTypeBack = (RelativeLayout) mDocTypeView.findViewById( R.id.back_button );
        mDocTypeBackBase = (ImageView)mDocTypeView.findViewById( R.id.back_button_base );
        mDocTypeBackBase.setOnClickListener( this );
        mDocTypeBackBase.setOnTouchListener( this );
    }

    @Override
    public void onClick( View v )
    {
        // The buzzer sounds on every click, before the id is checked.
        Buzzer.onBuzzer( 0 );
        Log.i(TAG, "[onClick] id:" + mContext.getResources().getResourceName( v.getId() ) );
        switch ( v.getId() ) {
        case R.id.back_button_base:
            // The enabled check together with buttonDisabled stops a second tap from committing
            // and navigating twice.
            if ( v.isEnabled() == true ) {
                buttonDisabled();
                v.setSelected(true);
            	onClickBack();
            }
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onTouch( View v, MotionEvent e )
    {
    	FaxViewCommon view_common   = FaxViewCommon.getInstance();
    	// Every touch is passed to onNopJob, and returning false lets the normal click handling go
    	// on.
    	view_common.onNopJob( e );
    	return false;
    }

	@Override
		public void onAnimationEnd(Animation animation) {
		// Once the slide-in finishes, the parent settings screen stops updating and releases its
		// transition memory.
		FaxViewFlowDocSettings docsetting = FaxViewFlowDocSettings.getInstance();
		docsetting.setScreenUpdateEnable(false);
		docsetting.transitionMemoryRelease();
	}

	@Override
		public void onAnimationRepeat(Animation animation) {
	}

	@Override
		public void onAnimationStart(Animation animation) {
	}

    /**
     * Builds the rows straight from mDocTypeList and draws the radio state from the outer mType.
     */
    public class DocTypeAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return mDocTypeList.size();
        }

        @Override
        public Object getItem( int pos )
        {
            return mDocTypeList.get( pos );
        }

        @Override
        public long getItemId( int pos )
        {
            // All rows report id 0; the list click listener looks rows up by position instead.
            return 0;
        }

        private class ViewHolder
        {
        	RelativeLayout rel;
            TextView text;
        }

        /**
         * Ignores the recycled view and inflates a new 844 by 78 row on each call, so each row's
         * listeners always capture its own position's type.
         */
        @Override
        public View getView( final int pos, View view, ViewGroup parent )
        {
            final ViewHolder holder;
            holder = new ViewHolder();
            view = mInflater.inflate( R.layout.fax_bt_largemiddle_radio, null );
            view.setLayoutParams( new AbsListView.LayoutParams( 844, 78 ) );
            holder.rel = (RelativeLayout) view.findViewById( R.id.rel );
            holder.text = (TextView) view.findViewById( R.id.text );
            view.setTag( holder );

        	final OriginalType id = ( OriginalType ) mDocTypeList.get(pos).get( "id" );
            final String text = mDocTypeList.get(pos).get( "text" ).toString();
            holder.text.setText( text );

            // Both the base and the radio are marked selected only when the row's type equals
            // mType, so at most one row shows as chosen.
            if( id.equals(mType) ) {
            	holder.rel.findViewById( R.id.base ).setSelected(true);
            	holder.rel.findViewById( R.id.radio ).setSelected(true);
            }
            else {
            	holder.rel.findViewById( R.id.base ).setSelected(false);
            	holder.rel.findViewById( R.id.radio ).setSelected(false);
            }
            holder.rel.findViewById( R.id.base ).setOnClickListener(new View.OnClickListener(){
            @Override
                public void onClick( View v )
		    {
                    if ( v.isEnabled() == true ) {
                        buttonDisabled();
                        // Tapping the row that is already selected sounds no buzzer and changes
                        // nothing; the buttons are re-enabled below.
                        if( v.isSelected() == false ) {
                        // for buzzer at the list `s move transition
                        Buzzer.onBuzzer( 0 );
                            mType = id;
                            holder.rel.findViewById( R.id.base ).setSelected(true);
                            holder.rel.findViewById( R.id.radio ).setSelected(true);
                            // Redrawing all rows clears the marks on the previously selected row,
                            // because getView compares each row with the new mType.
                            mDocTypeAdapter.notifyDataSetChanged();
                        }
                        // Runs on both paths, so the buttons disabled above are enabled again
                        // after the tap.
                        buttonEnabled();
                    }
                }
            });

            holder.rel.findViewById( R.id.base ).setOnTouchListener( new View.OnTouchListener()
            {
                   @Override
                   public boolean onTouch( View v, MotionEvent e )
                   {
                       FaxViewCommon view_common   = FaxViewCommon.getInstance();
                       view_common.onNopJob( e );
                       return false;
                   }
               }
            );
            FaxViewCommon view_common   = FaxViewCommon.getInstance();
            view_common.setButtonState( true, holder.rel,
                                        holder.rel.findViewById( R.id.base ) );
            return view;
        }
    }
}
