/*
 * SOS screen. onCreate reads the fast key entries into contacts; with none, it shows a message,
 * opens ManagerActivity and finishes. Otherwise it binds WatchDogService through
 * SosServiceConnection, and in both cases a new thread then runs a SosSendThread. onStart runs
 * SosTimerTask every three seconds, but only once watchDog has been set, and updateSosImage
 * compares the service's count with the number of contacts. sendSms sends through the platform
 * SmsManager, and each part sent fires a broadcast that SmsSentReceiver turns into a success
 * toast.
 */
package com.bravavik.netkey.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.Toast;

import com.bravavik.netkey.R;
import com.bravavik.netkey.WatchDogService;
import com.bravavik.netkey.location.LocationHelper;
import com.bravavik.netkey.database.NetkeyDao;
import com.bravavik.netkey.utils.CustomToast;

import java.util.List;
import java.util.Timer;

public class SosActivity extends Activity {
    private SmsSentReceiver smsSentReceiver;
    private PendingIntent sentIntent;
    private Intent watchDogIntent;
    private Timer timer;
    private ImageView sosImage;

    /**
     * This class never assigns watchDog and only ever clears bound, so both are set from outside
     * it.
     */
    List<String> contacts;
    WatchDogService watchDog;
    boolean bound = false;

    String smsContent;
    String defaultAddress;
    String sosAddressTip;

    private NetkeyDao contactStore;
    private ServiceConnection serviceConnection = new SosServiceConnection(this);

    LocationHelper locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sos);
        // Created before registerSmsReceiver, which registers this very instance.
        smsSentReceiver = new SmsSentReceiver();
        smsContent = getResources().getString(R.string.sms_content);
        contactStore = new NetkeyDao(this);
        sosAddressTip = getResources().getString(R.string.sos_address_tip);
        // This also builds sentIntent, which sendSms attaches to every part, so it has to run
        // before any message is sent.
        registerSmsReceiver();
        locationHelper = new LocationHelper(this.getApplicationContext());
        // Empties a list left from an earlier call before it is replaced; on a fresh instance,
        // contacts is still null.
        if (contacts != null)
            contacts.clear();
        contacts = contactStore.getFastKeyDataList();
        // Binding happens only when at least one contact exists; BIND_AUTO_CREATE creates the
        // service if it is not already running.
        if (contacts.size() > 0) {
            watchDogIntent = new Intent(this, WatchDogService.class);
            if (serviceConnection != null) {
                bindService(watchDogIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        } else {
            Toast.makeText(SosActivity.this, getString(R.string.sos_no_define),
                    Toast.LENGTH_SHORT).show();
            Intent manager = new Intent(this, ManagerActivity.class);
            startActivity(manager);
            finish();
        }
        // stopLocation here pairs with requestLocation in onPause and requestLocationOnce in
        // onDestroy.
        if (locationHelper != null) {
            locationHelper.stopLocation();
        }
        // Runs after the branch, so the thread starts even when finish has just been called for an
        // empty list.
        new Thread(new SosSendThread(this)).start();
    }

    @Override
    protected void onPause() {
        if (locationHelper != null) {
            locationHelper.requestLocation();
        }
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Skipped while watchDog is null. Any earlier timer is cancelled first, so only one
        // schedule runs: first after 3000 ms, then every 3000 ms.
        if (watchDog != null) {
            if (timer != null)
                timer.cancel();
            timer = new Timer();
            timer.schedule(new SosTimerTask(this), 3000, 3000);
        }
        super.onStart();
    }

    public void updateSosImage() {
        try {
            sosImage = (ImageView) findViewById(R.id.image_sos);
            // Example: with 3 contacts, a count of 2 shows sos_running and a count of 3 or more
            // shows sos. A null watchDog throws here, and the exception is caught, leaving the
            // image as it was.
            if (watchDog.getCount() >= contacts.size()) {
                sosImage.setBackgroundResource(R.drawable.sos);
            } else {
                sosImage.setBackgroundResource(R.drawable.sos_running);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Home and Back both stop the service, and the key still reaches the default handling.
        if (KeyEvent.KEYCODE_HOME == keyCode) {
            if (watchDogIntent != null)
                stopService(watchDogIntent);
        } else if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (watchDogIntent != null)
                stopService(watchDogIntent);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (locationHelper != null) {
            locationHelper.requestLocationOnce();
        }
        super.onDestroy();
        // The timer, the receiver and the binding are released after super.onDestroy.
        // unbindService throws for a connection that is not bound, hence the bound check.
        if (timer != null)
            timer.cancel();
        if (smsSentReceiver != null) {
            unregisterReceiver(smsSentReceiver);
        }
        if (bound) {
            unbindService(serviceConnection);
            bound = false;
            serviceConnection = null;
        }
    }

    class SmsSentReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Shown for each broadcast received, which is one per message part sent with
            // sentIntent.
            CustomToast toast = CustomToast.makeText(SosActivity.this,
                    SosActivity.this.getResources().getString(R.string.sms_success),
                    CustomToast.Duration.SHORT);
            toast.show();
        }
    }

    private void registerSmsReceiver() {
        Intent sentIntent = new Intent("DELIVERED_SMS_ACTION");
        // One shared PendingIntent with request code 0 and no flags; its action matches the filter
        // registered next.
        this.sentIntent = PendingIntent.getBroadcast(this, 0, sentIntent, 0);
        IntentFilter intentFilter = new IntentFilter("DELIVERED_SMS_ACTION");
        registerReceiver(smsSentReceiver, intentFilter);
    }

    public void sendSms(String phoneNumber, String smsContent) {
        try {
            SmsManager smsMgr = SmsManager.getDefault();
            // divideMessage splits text too long for one SMS into parts. Each part goes to the
            // same number with the default service center, sentIntent as its sent callback and no
            // delivery intent. Any failure is caught and printed, so the caller is not told.
            List<String> smsBodys = smsMgr.divideMessage(smsContent);
            for (String body : smsBodys) {
                smsMgr.sendTextMessage(phoneNumber, null, body, null, sentIntent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
