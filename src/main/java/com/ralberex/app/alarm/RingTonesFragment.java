/*
 * Shows the stored ringtones so the user can pick one for an alarm, and pauses or resumes the
 * preview around phone calls. onCreateView builds its view once and reuses it afterwards.
 * initObjects either loads rows from the database when the app's "Ringtone" directory already
 * holds files, or asks the alarm service for the asset list and hands it to AssetThreadPool with a
 * DownloadHandler that loads the rows once it has counted one 1001 message per asset. A row click
 * stores the file path in the alarm services and sends the ringtone to the target fragment.
 * onResume, onPause, onDestroy and onBackPressed resume, pause and release the adapter's player.
 */
package com.ralberex.app.alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralberex.R;
import com.ralberex.model.DatabaseAdapter;
import com.ralberex.model.pojo.AssetData;
import com.ralberex.model.pojo.Ringtone;
import com.ralberex.model.services.RalberexServices;
import com.ralberex.utils.AssetThreadPool;
import com.ralberex.utils.LogUtils;
import com.ralberex.utils.SharedPreferencesUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class RingTonesFragment extends AlarmBaseFragment {
    /**
     * Appended to on each setDatatoUI run and handed to the adapter as the same instance, so list
     * positions match adapter positions.
     */
    private     	ArrayList<Ringtone> 	ringtoneList 	= new ArrayList<Ringtone>();
    private			ListView 				listview 		= null;
    private			RingToneAdapter 		ringToneAdapter = null;
    private 		File 					ringtoneFileDirectory;
    private         Thread 					downloaderThread;
    private			TextView 				mTitleTextView 	= null;
    private 		View 					rootView 		= null;
    /**
     * Its size is the number of finished downloads DownloadHandler waits for.
     */
    private 		ArrayList<AssetData> 	assetData 		= new ArrayList<AssetData>();
    private			String 					targetTab 		= null;  
    private         int                     dataCount       = 0;
    private         String					assetId         = null;
    /**
     * Counts 1001 messages and is never reset.
     */
    private         int						downloadCount   = 0;
    /**
     * Stays null until onResume registers it; once set, later registrations are skipped.
     */
    private 		CallReceiver 			braodCast		= null;
    /**
     * Each PHONE_STATE broadcast registers the same listener with the TelephonyManager; an idle
     * call state resumes the preview, ringing or off-hook pauses it, and exceptions are ignored.
     */
    public class CallReceiver extends BroadcastReceiver {
    	 Context context;
         TelephonyManager telManager;
         
    	 private final PhoneStateListener phoneListener = new PhoneStateListener() {
             @Override
             public void onCallStateChanged(int state, String incomingNumber) {
                 switch (state) {
                 	
                     case TelephonyManager.CALL_STATE_IDLE:
                    	 try {
                    		 ringToneAdapter.resumeMedia();
                    	 } catch (Exception e) {}
                     break;
                     
                     case TelephonyManager.CALL_STATE_OFFHOOK:
                     case TelephonyManager.CALL_STATE_RINGING:
                    	 try {
                    		 ringToneAdapter.pauseMedia();
                    	 } catch (Exception e) {}
                     break;
                     
                 }
             }
         };

         @Override
         public void onReceive(Context context, Intent intent) {
           this.context = context;
           telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

           telManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);
         }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	// The view is built only once; on later calls it is detached from its old parent, since a
    	// view can have only one parent.
    	if(rootView == null) {
    		rootView =  inflater.inflate(R.layout.activity_ringtone, container, false);
    		getBundleData();
            initViews(rootView);
            initObjects();
            initListeners();
    	}else {
    		if (rootView.getParent() != null)
			      ((ViewGroup) rootView.getParent()).removeView(rootView);
    	}
       
        return rootView;
    }
    
    /**
     * Needs arguments holding "fragmentTab", which is later used to route the chosen ringtone.
     */
    private void getBundleData() {
    	targetTab = getArguments().getString("fragmentTab");
    }

	@Override
	public void onResume() {
		super.onResume();
		// Registers the call receiver once and restarts the preview from the saved state.
		setRootView(rootView);
		registerTelephonyReciever();
		if(ringToneAdapter != null)
			ringToneAdapter.resumeMedia();
		this.mActivity.createPageEvent("Ringtone");
	}
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	try {
    		if(ringToneAdapter != null)
            	ringToneAdapter.releaseResource();
    		if(braodCast != null)
    			this.mActivity.unregisterReceiver(braodCast);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Method to initialize the views.
     */
    private void  initViews(View view) {
        mTitleTextView = (TextView) view.findViewById(R.id.screen_title);
        mTitleTextView.setText(getString(R.string.choose_ringtone));
        listview 	=  (ListView) view.findViewById(R.id.data_listview);
        // The adapter is created here, so initViews must run before initObjects attaches it.
        ringToneAdapter = new RingToneAdapter(this.mActivity);
    }
    
    /**
     * Method for initialization of objects and 
     * adapters for the listview.
     */
    private void initObjects() {
        listview.setAdapter(ringToneAdapter);
       
        // Downloads live under the app's internal files directory.
        ringtoneFileDirectory = new File(getActivity().getFilesDir(), "Ringtone");
        
        if(!ringtoneFileDirectory.exists())
    	  ringtoneFileDirectory.mkdirs();
        
        // listFiles gives null on an I/O error or when the path is no directory; null or empty
        // starts a download.
        File[] contents = ringtoneFileDirectory.listFiles();
    	if(contents != null && contents.length != 0)
    		setDatatoUI(contents);
    	else
    		downloadAssets();
    }
    
    private void setDatatoUI(File[] contents) {
    	// Rows come from the Ringtone table, active open assets ordered by AssetId; each row's
    	// duration is read from its file, and a non-numeric AssetId makes parseInt throw.
    	this.mActivity.dbAdapter.getData("select * from Ringtone WHERE asset_type = 'open' AND asset_status = 'active' ORDER BY AssetId ASC", new DatabaseAdapter.OperationComplete() {
    		@Override
			public void taskComplete(ArrayList<HashMap<String, String>> data,byte resp) {
				if(data != null) {
					for(int i=0;i<data.size();i++) {
					  final HashMap<String, String> ringToneItem = data.get(i);
					  final Ringtone ringtone = new Ringtone();
					  ringtone.setCategory(ringToneItem.get("name"));
					  ringtone.setFilePath(ringToneItem.get("ringtoneFilePath"));
					  ringtone.setRigntoneId(Integer.parseInt(ringToneItem.get("AssetId")));
					  ringtone.setDuration(getAudioDuration(ringToneItem.get("ringtoneFilePath")));
					  ringtoneList.add(ringtone);
					}
				}
				// Called even when data is null, so the adapter still gets the list.
				ringToneAdapter.setRingtoneList(ringtoneList);
			}
		});
    }
    
    private void downloadAssets() {
    	final String userId = SharedPreferencesUtils.readString(getActivity(), "userId", "");
		
		this.mActivity.showProgressDialog();
    	
    	this.mActivity.app.getAlarmServices().getAssets(userId, "ringtones", assetId, new RalberexServices.IServiceCallBack() {
			@Override
			public void jobDone(byte errorCode,Object object) {
				// Only code 100 leads to downloading, with the result cast to the asset list; any
				// other code shows the error dialog.
				if (errorCode == 100) {
					assetData = (ArrayList<AssetData>) object;
					downloadFiles(assetData);
				}else {
					RingTonesFragment.this.mActivity.showErrorDailog(errorCode, object);
				}
			}
		});
    }
    
    private void downloadFiles(ArrayList<AssetData> assetData) {
    	// Downloaded files go to ringtoneFileDirectory; DownloadHandler's 1001 case then loads the
    	// list.
    	new AssetThreadPool(this.mActivity, assetData, "Ringtone", ringtoneFileDirectory, new DownloadHandler());
    }
    
    /**
     * Sets the click listener for the items in 
     * the listview.
     */
    private void initListeners() {
    	listview.setOnItemClickListener(itemClickListener);
    }
    
    @Override
	public void onPause() {
		super.onPause();
		if(ringToneAdapter != null)
		ringToneAdapter.pauseMedia();
	}
    
    @Override
    public boolean onBackPressed() {
    	ringToneAdapter.releaseMediaPlayer();
    	return super.onBackPressed();
    }
    
    /**
     * The On click item click listener for the 
     * listview items.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
			Bundle bundle = new Bundle();
			RingTonesFragment.this.mActivity.app.getAlarmServices().setSelectedRingtone(ringtoneList.get(position).getFilePath());
			bundle.putSerializable("ringtone", (Serializable) ringtoneList.get(position));
			notifyTargetFragment(2, targetTab, bundle);
		}
	};
	
	/**
	 * Returns 0 when the file is missing, the duration key is absent or any step throws; a stored
	 * value of "183000" becomes 183000 ms.
	 */
	private long getAudioDuration(String filePath){
    	long dur = 0;
		
    	try{
    		LogUtils.infoMsg("File Path"+filePath);
    		File file = new File(filePath);
    		
    		if(file.exists()) {
    			MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
    	        metaRetriever.setDataSource(filePath);
    	        String duration = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
    	        
    	        LogUtils.infoMsg("time"+duration);
    	        if(duration != null)
    	        	dur = Long.parseLong(duration);
    	        else
    	        	dur = 0;
    	        metaRetriever.release();
    		}else {
    			dur = 0;
    		}
    	}catch(Exception ex){
    		LogUtils.verboseMsg("Audio Exception"+ex.getMessage());
    	}
    	return dur;
    }
	
	public View.OnClickListener playPauseListenr = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};
	
	private void registerTelephonyReciever(){
        if(braodCast != null)
            return;
        braodCast = new CallReceiver();
        IntentFilter filter = new IntentFilter(); 
            filter.addAction("android.intent.action.PHONE_STATE"); 
         this.mActivity.registerReceiver(braodCast, filter); 
    }
	
	/**
	 * When downloadCount reaches the asset count (the third 1001 for three assets), the dialog
	 * closes and rows load from the database; 1003 interrupts downloaderThread if one is set.
	 */
	public final class DownloadHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// one file finished; show the list once all are done
				case 1001:
				    downloadCount++;
				    if(downloadCount == assetData.size()) {
				    	mActivity.dismissProgressDialog();
				    	File[] contents = ringtoneFileDirectory.listFiles();
				    	setDatatoUI(contents);
				    }
				break;
				case 1004:
					if (msg.obj != null && msg.obj instanceof String) {
						String url = (String) msg.obj;
						if (url.length() > 16) {
							String tUrl = url.substring(0, 15);
							tUrl += "...";
						}
					}
				break;
				case 1000:
				    if (msg.obj != null && msg.obj instanceof String) {
						int downloadSize = msg.arg1;
						String url = (String) msg.obj;
					}
				break;
				case 1005:
				break;
				case 1003:
				 	if (downloaderThread != null) {
						downloaderThread.interrupt();
			        }
				break;
			}
		}
	}
	
}
