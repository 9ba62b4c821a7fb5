/*
 * Creates or edits a stored configuration mode: mobile data, Bluetooth and screen-rotation
 * switches, a sound setting, a brightness level and one of seven icons. onCreate loads the mode
 * named by the "modename" extra from DatabaseModeManager and fills the controls. When that name is
 * empty, the screen starts from a new ConfigurationModes. Sound and brightness are picked in
 * tooltips anchored under their labels, while the tooltipremovel layer is made visible. saveMode
 * copies the controls into mode, writes it with updateMode, refreshes ModeManager's lists if an
 * instance exists, and leaves through onBackPressed. That method shows a loaded interstitial, or
 * goes straight back to ModeListActivity.
 */
package com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.Activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.github.florent37.viewtooltip.ViewTooltip;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.DatabaseModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ManagerClasses.ModeManager;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.R;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.AdsConstant;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.ads.NativeBannerView;
import com.pridavia.gamespeedbooster.free.best.gamelauncher.livestream.modelclasses.ConfigurationModes;
import com.suke.widget.SwitchButton;

public class EditModeActivity extends AppCompatActivity  {

    NativeBannerView bannerview;
    DatabaseModeManager databaseModeManager;
    EditText editText_modename;
    SwitchButton mobiledata_check,bluetooth_check,screenrotation_check;
    TextView sound_value,brightness_value;
    SeekBar seekBar;
    RelativeLayout tooltipremovel;

    ViewTooltip.TooltipView tooltipview;

    /**
     * Parallel to icons and selectedicon: index i is the unselected drawable of the i-th icon
     * view, and the same index in selectedicon is its highlighted form.
     */
    int[] normalicon ={R.drawable.mode1,R.drawable.mode2,R.drawable.mode3,R.drawable.mode4,R.drawable.mode5,R.drawable.mode6,R.drawable.mode7};
    int[] selectedicon ={R.drawable.mode1_selector,R.drawable.mode2_selector,R.drawable.mode3_selector,R.drawable.mode4_selector,
    R.drawable.mode5_selector,R.drawable.mode6_selector,R.drawable.mode7_selector};

    private InterstitialAd mInterstitialAd;
    ImageView[] icons = new ImageView[7];
    /**
     * Empty means a new mode is being created; any other value names an existing stored mode. A
     * missing extra leaves null, and the isEmpty check in onCreate then throws.
     */
    String modename ="";
    /**
     * Working copy that every control writes into. saveMode persists it as a whole.
     */
    ConfigurationModes mode = new ConfigurationModes();
    /**
     * Index 0 to 6 into icons and both drawable arrays. It starts at 0, or at the stored mode's
     * Icon when editing.
     */
    int selected_icon =0;

    private void loadAd(){
        bannerview = findViewById(R.id.native_banner_main_activity);
        bannerview.loadAd(AdsConstant.Companion.getNative_banner_main_Activity(),AdsConstant.Companion.getAdmob_native(),AdsConstant.Companion.getFacebook_banner_native());
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_mode);

        loadAd();

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);

        databaseModeManager = DatabaseModeManager.getDatabaseInstance( this );

        modename = getIntent().getStringExtra("modename");
        tooltipremovel = findViewById(R.id.tooltipremovel);
        editText_modename = findViewById(R.id.editText_modename);

        mobiledata_check = findViewById(R.id.mobiledata_check);
        bluetooth_check = findViewById(R.id.bluetooth_check);
        screenrotation_check = findViewById(R.id.screenrotation_check);

        sound_value = findViewById(R.id.sound_value);
        sound_value. setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundclicked();
            }
        });
        // The label's parent container opens the same sound tooltip, so a tap anywhere on the row
        // works.
        RelativeLayout sound_container = (RelativeLayout)sound_value.getParent();
        sound_container. setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                soundclicked();
            }
        });

        brightness_value = findViewById(R.id.brightness_value);
        brightness_value. setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brightnessClicked();
            }
        });
        RelativeLayout brightnesstextcontainer = (RelativeLayout) brightness_value.getParent();
        brightnesstextcontainer. setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brightnessClicked();
            }
        });

        // Only an existing mode pre-fills the controls. A new mode keeps the layout's defaults and
        // icon 0.
        if (!modename.isEmpty()){
            mode = databaseModeManager.getSingleMode(modename);
            editText_modename.setText(mode.ModeName);
            mobiledata_check.setChecked(mode.Mobiledata);
            bluetooth_check.setChecked(mode.Bluetooth);
            screenrotation_check.setChecked(mode.Screenrotation);

            // Sound codes: 0 shows "Off", 1 shows "On", and any other value shows "Vibrate".
            // getSoundValue maps the text back the same way.
            sound_value.setText(mode.Sound==0?"Off": mode.Sound==1?"On":"Vibrate");

            // Brightness is stored on a 0 to 255 scale and shown as a truncated percent; for
            // example 128 gives 50.19, which displays as "50%".
            float b = ((float)mode.Brightness/255)*100;

            brightness_value.setText( (int)b+"%");

            selected_icon = mode.Icon;
        }

        setIcons();


    }

    /**
     * Must run after setContentView; it binds the seven icon views in order and gives each a
     * listener that maps its view id to index 0 to 6.
     */
    public void setIcons(){

        icons[0] = findViewById(R.id.icon1);
        icons[1] = findViewById(R.id.icon2);
        icons[2] = findViewById(R.id.icon3);
        icons[3] = findViewById(R.id.icon4);
        icons[4] = findViewById(R.id.icon5);
        icons[5] = findViewById(R.id.icon6);
        icons[6] = findViewById(R.id.icon7);
        for (int i =0; i<7;i++){
            icons[i].setOnClickListener (new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (view.getId() == R.id.icon1) {
                        selected_icon = 0;
                    }
                    if (view.getId() == R.id.icon2) {
                        selected_icon = 1;
                    }
                    if (view.getId() == R.id.icon3) {
                        selected_icon = 2;
                    }
                    if (view.getId() == R.id.icon4) {
                        selected_icon = 3;
                    }
                    if (view.getId() == R.id.icon5) {
                        selected_icon = 4;
                    }
                    if (view.getId() == R.id.icon6) {
                        selected_icon = 5;
                    }
                    if (view.getId() == R.id.icon7) {
                        selected_icon = 6;
                    }
                    setselectedicon();
                }
            });
        }

        // Highlights the starting icon, either 0 or the loaded mode's icon, before any tap.
        setselectedicon();

    }

    /**
     * Resets all seven views to their normal drawable, then highlights only the current index. An
     * Icon value outside 0 to 6 would throw here.
     */
    void setselectedicon(){
        for (int i =0; i<7;i++){
            icons[i].setImageResource(normalicon[i]);
        }
        icons[selected_icon].setImageResource(selectedicon[selected_icon]);
    }


    /**
     * A fresh brightness seek bar is inflated every time, so seekBar always points to the bar from
     * the latest tooltip.
     */
    public void brightnessClicked(){

        View view = ((LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.brightnessseekbar, null);

        // The tooltip never hides on a timer; it closes when tapped, or through tooltipremovel.
        tooltipview= ViewTooltip
                .on(brightness_value)
                .position(ViewTooltip.Position.BOTTOM)
                .customView(view)
                .withShadow(false)
                .border(0,0)
                .autoHide(false, 0)
                .clickToHide(true)
                .corner(0)
                .color(Color.parseColor("#E6000000")).show();

        seekBar = view.findViewById(R.id.seekBar);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Applies the same 0 to 255 to percent conversion as onCreate, and stores the raw
                // progress in mode right away.
                float b = ((float)progress/255)*100;
                brightness_value.setText( (int)b+"%");
                mode.Brightness = progress;
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });


        // The change listener is registered first, so setting the stored level updates the label
        // whenever it moves the bar.
        seekBar.setProgress(mode.Brightness);
        tooltipremovel.setVisibility(View.VISIBLE);

    }

    /**
     * The chosen sound is kept only as the label's text; mode.Sound is not touched until saveMode
     * reads the text back through getSoundValue.
     */
    public void soundclicked(){

        View view = ((LayoutInflater)getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.sound_control, null);

        tooltipview= ViewTooltip
                .on(sound_value)
                .position(ViewTooltip.Position.BOTTOM)
                .customView(view)
                .withShadow(false)
                .border(0,0)
                .autoHide(false, 0)
                .clickToHide(true)
                .corner(0)
                .color(Color.parseColor("#E6000000")).show();
        tooltipremovel.setVisibility(View.VISIBLE);

        view.findViewById(R.id.sound_off).setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sound_value.setText("Off");
                tooltipview.remove();
                tooltipremovel.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.sound_on).setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sound_value.setText("On");
                tooltipview.remove();
                tooltipremovel.setVisibility(View.GONE);
            }
        });
        view.findViewById(R.id.sound_vibrate).setOnClickListener (new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sound_value.setText("Vibrate");
                tooltipview.remove();
                tooltipremovel.setVisibility(View.GONE);
            }
        });

    }


    /**
     * Click handler that closes whichever tooltip opened last and hides the layer. It does nothing
     * before any tooltip has been shown.
     */
    public void tooltipremovel(View view) {

        if (tooltipview!=null){
            tooltipview.remove();
            tooltipremovel.setVisibility(View.GONE);
        }
    }

    /**
     * Inverse of the label mapping in onCreate: "Off" gives 0, "On" gives 1, and any other text,
     * including the layout's initial text, gives 2.
     */
    int getSoundValue(){
        String currentvalue = sound_value.getText().toString();
        if (currentvalue.equalsIgnoreCase("Off")){
            return 0;
        }else if (currentvalue.equalsIgnoreCase("On")){
            return 1;
        }else {
            return 2;
        }
    }

    /**
     * Every control is copied into mode before it is written, so values changed without opening a
     * tooltip are saved too.
     */
    public void saveMode(View view) {

        // The name field is read only for a new mode. An existing mode keeps its stored name even
        // if the field was edited.
        if (modename.isEmpty()){
            mode.ModeName = editText_modename.getText().toString();
            if (mode.ModeName.isEmpty()){
                Toast.makeText(this,"Please enter valid mode name",Toast.LENGTH_SHORT).show();
                return;
            }
        }

        mode.Mobiledata = mobiledata_check.isChecked();
        mode.Bluetooth = bluetooth_check.isChecked();
        // seekBar exists only after the brightness tooltip has been opened; until then
        // mode.Brightness keeps its loaded or default value.
        if (seekBar!=null) {
            mode.Brightness = seekBar.getProgress();
        }
        mode.Screenrotation = screenrotation_check.isChecked();

        mode.Sound = getSoundValue();

        mode.Icon = selected_icon;

        databaseModeManager.updateMode(mode);

        // ModeManager.instance is used only if one exists, so a save with no live manager just
        // writes to the database.
        if (ModeManager.instance!=null){
            ModeManager.instance.updateLists();
        }

        Toast.makeText(this,"SAVED",Toast.LENGTH_SHORT).show();

        // Saving leaves through the same path as back, including the possible interstitial.
        onBackPressed();

    }

    public void onback(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {

        // With a loaded ad, navigation waits for the ad to close. Without one, the screen returns
        // to ModeListActivity at once.
        if (mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            startActivity( new Intent(EditModeActivity.this, ModeListActivity.class));
            finish();
        }

        // The close listener is attached after show() is called, and on every back press; on close
        // it opens ModeListActivity and finishes.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                startActivity( new Intent(EditModeActivity.this, ModeListActivity.class));
                finish();
            }
        });
    }
}
