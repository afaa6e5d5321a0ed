/*
 * Gives every screen one place to read and write the app's state. Each get/set pair reads or
 * writes a single key through PreferenceHelper at call time, so a new model sees what an earlier
 * one saved. The two LiveData fields live only as long as this model. Effects are fetched from
 * EffectInstance on each call, and preset changes pass straight to the repository.
 */
package equalizer.bassbooster.soundbooster.viewmodel;

import android.app.Application;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.Virtualizer;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import app.preset.entity.CustomPreset;
import app.preset.repository.CustomPresetRepository;
import equalizer.bassbooster.soundbooster.EffectInstance;
import equalizer.bassbooster.soundbooster.data.util.Concept;
import equalizer.bassbooster.soundbooster.data.util.PreferenceHelper;

/**
 * State shared by every screen: settings kept in PreferenceHelper, the shared audio effects, the
 * saved presets and two signals between screens.
 */
public class EqualizerViewModel extends AndroidViewModel {

    private final PreferenceHelper preferences;
    private final CustomPresetRepository repository;
    /**
     * Has no value until it is first set, so observers get nothing before the first
     * setIsServiceStatus. isPresetClicked starts at false instead.
     */
    private final MutableLiveData<Boolean> isServiceStatus = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isPresetClicked = new MutableLiveData<>(false);

    public EqualizerViewModel(@NonNull Application application) {
        super(application);
        // Nothing read through this helper is cached in the model; every getter asks it again.
        preferences = PreferenceHelper.Companion.getInstance(application);
        repository = new CustomPresetRepository(application);
    }

    /**
     * Each getter's default applies only while its key has never been written. The getter and
     * setter of a pair must use the same key string, or they read and write different settings.
     */
    public boolean getIsPurchased() { return preferences.getBoolean("isPurchased", false); }
    public void setIsPurchased(boolean value) { preferences.putBoolean("isPurchased", value); }

    public boolean getIsVibrate() { return preferences.getBoolean("isVibrate", false); }
    public void setIsVibrate(boolean value) { preferences.putBoolean("isVibrate", value); }

    /**
     * The default theme value comes from Concept.ConceptOne.
     */
    public int getIsTheme() { return preferences.getInt("isTheme", Concept.ConceptOne.getValue()); }
    public void setIsTheme(int value) { preferences.putInt("isTheme", value); }

    public boolean getIsShowAds() { return preferences.getBoolean("isShowAds", false); }
    public void setIsShowAds(boolean value) { preferences.putBoolean("isShowAds", value); }

    public boolean getIsAppUpdate() { return preferences.getBoolean("isAppUpdate", false); }
    public void setIsAppUpdate(boolean value) { preferences.putBoolean("isAppUpdate", value); }

    public int getIsShowAdsClickCount() { return preferences.getInt("isShowAdsClickCount", 3); }
    public void setIsShowAdsClickCount(int value) { preferences.putInt("isShowAdsClickCount", value); }

    public int getIsShowAdsCount() { return preferences.getInt("isShowAdsCount", 0); }
    public void setIsShowAdsCount(int value) { preferences.putInt("isShowAdsCount", value); }

    public boolean getIsShowPopup() { return preferences.getBoolean("isShowPopup", false); }
    public void setIsShowPopup(boolean value) { preferences.putBoolean("isShowPopup", value); }

    public boolean getEqSwitch() { return preferences.getBoolean("eqSwitch", false); }
    public void setEqSwitch(boolean value) { preferences.putBoolean("eqSwitch", value); }

    public boolean getBBSwitch() { return preferences.getBoolean("bbSwitch", false); }
    public void setBBSwitch(boolean value) { preferences.putBoolean("bbSwitch", value); }

    public boolean getVirSwitch() { return preferences.getBoolean("virSwitch", false); }
    public void setVirSwitch(boolean value) { preferences.putBoolean("virSwitch", value); }

    public int getBBSlider() { return preferences.getInt("bbSlider", 0); }
    public void setBBSlider(int value) { preferences.putInt("bbSlider", value); }

    public int getVirSlider() { return preferences.getInt("virSlider", 0); }
    public void setVirSlider(int value) { preferences.putInt("virSlider", value); }

    /**
     * Stored as a float, unlike the int strength sliders.
     */
    public float getLoudSlider() { return preferences.getFloat("loudSlider", 0f); }
    public void setLoudSlider(float value) { preferences.putFloat("loudSlider", value); }

    public int getPresetPos() { return preferences.getInt("presetPos", 0); }
    public void setPresetPos(int value) { preferences.putInt("presetPos", value); }

    public int getReverbPos() { return preferences.getInt("reverbPos", 0); }
    public void setReverbPos(int value) { preferences.putInt("reverbPos", value); }

    /** Level of band i, in millibels. */
    public int getSlider(int i) { return preferences.getInt("slider" + i, 0); }
    /**
     * The level comes first and the band second, so setSlider(-600, 0) saves -600 under slider0.
     */
    public void setSlider(int level, int i) { preferences.putInt("slider" + i, level); }

    public MutableLiveData<Boolean> getIsServiceStatus() { return isServiceStatus; }
    /**
     * LiveData.setValue must run on the main thread; active observers get the new value straight
     * away.
     */
    public void setIsServiceStatus(boolean value) { isServiceStatus.setValue(value); }

    public MutableLiveData<Boolean> getIsPresetClicked() { return isPresetClicked; }
    public void setIsPresetClicked(boolean value) { isPresetClicked.setValue(value); }

    /**
     * Each call asks EffectInstance again; the model keeps no reference to any effect.
     */
    public Equalizer getEqualizer() { return EffectInstance.Companion.getOrCreateEqualizer(); }
    public BassBoost getBassBoost() { return EffectInstance.Companion.getOrCreateBassBoost(); }
    public Virtualizer getVirtualizer() { return EffectInstance.Companion.getOrCreateVirtualizer(); }
    public LoudnessEnhancer getLoud() { return EffectInstance.Companion.getOrCreateLoudnessEnhancer(); }

    /**
     * Both calls pass straight to the repository.
     */
    public void insert(CustomPreset preset) { repository.insert(preset); }
    public void delete(CustomPreset preset) { repository.delete(preset); }

    public LiveData<List<CustomPreset>> getAllEntry() { return repository.getPresets(); }
}
