/*
 * Holds playback settings in LiveData: speech speed, the background music list with its selection
 * and volume, and the speaker list with its selection. The constructor restores all of them from
 * ReaderStore synchronously, then starts two loaders on the shared pool. The loaders fetch fresh
 * speaker and music lists through Retrofit and pass them to the save methods. The save methods
 * keep each selection consistent with the new list, post the values and persist JSON under the
 * keys loadSettings reads. Setters likewise update LiveData and the store together.
 */
package com.valvorio.reader.tsdq.view.play;

import static app.store.db.ReaderStore.getFloat;
import static app.store.db.ReaderStore.getLong;
import static app.store.db.ReaderStore.getString;
import static app.store.db.ReaderStore.putLong;
import static app.store.db.ReaderStore.putString;

import androidx.annotation.NonNull;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import executor.ThreadPools;
import app.core.util.BookRepository;
import app.tts.model.SpeechPlayer;
import app.store.db.ReaderStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvorio.reader.tsdq.bo.BackMusic;
import com.valvorio.reader.tsdq.bo.RltWrapper;
import com.valvorio.reader.tsdq.bo.Speaker;
import com.valvorio.reader.tsdq.db.entity.Book;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Response;

public class PlayViewModel extends ViewModel {
    public final MutableLiveData<Book> bookLive = new MutableLiveData<>();
    public final MutableLiveData<SpeechPlayer> playInfoLive = new MutableLiveData<>();
    public final MutableLiveData<SpeechPlayer.PlaybackState> playStatusLive = new MutableLiveData<>();
    public final MutableLiveData<SpeechPlayer.PlaybackStatus> playProgressLive = new MutableLiveData<>();

    public final MutableLiveData<Float> speedLive = new MutableLiveData<>();
    public final MutableLiveData<String> selectedBgMusicLive = new MutableLiveData<>();
    public final MutableLiveData<List<BackMusic>> bgMusicListLive = new MutableLiveData<>();
    public final MutableLiveData<Float> bgMusicVolumeLive = new MutableLiveData<>();
    public final MutableLiveData<String> selectedSpeakerLive = new MutableLiveData<>();
    public final MutableLiveData<List<Speaker>> speakerListLive = new MutableLiveData<>();

    /**
     * Asks for music newer than the stored "bg_music_time" cursor, and the response msg carries
     * the next cursor. A non-numeric msg stores the old cursor again. A null body, data or msg
     * leaves both the list and the cursor untouched. An IOException is only printed.
     */
    public final Runnable bgMusicLoader = () -> {
        long lastTime = getLong("bg_music_time", 0);
        try {
            Call<RltWrapper<List<BackMusic>>> call = BookRepository.getInstance().musicApi.listBgMusic(lastTime);
            Response<RltWrapper<List<BackMusic>>> response = call.execute();
            if (response.body() == null) return;
            RltWrapper<List<BackMusic>> result = response.body();
            if (result.getData() == null || result.getMsg() == null) return;
            saveBgMusicList(result.getData());
            try {
                lastTime = Long.parseLong(result.getMsg());
            } catch (Exception e) {
            }
            putLong("bg_music_time", lastTime);
        } catch (IOException e) {
            e.printStackTrace();
        }
    };
    /**
     * The check time is in seconds. It is stamped after any completed call, even one with no data.
     * An IOException leaves the stamp unchanged, so the next instance tries again.
     */
    public final Runnable speakerLoader = () -> {
        String list = getString("speaker_list", null);
        long lastTime = getLong("speaker_list_check_time", 0);
        lastTime = System.currentTimeMillis() / 1000 - lastTime;
        if (list == null || lastTime > 60 * 60 * 3) { // 超过三小时检查一次。
            try {
                Call<RltWrapper<List<Speaker>>> callSpeaker =
                        BookRepository.getInstance().speakerApi.listSpeakers("com.example.app-43");
                Response<RltWrapper<List<Speaker>>> response = callSpeaker.execute();
                if (response.body() != null && response.body().getData() != null) {
                    saveSpeakerList(response.body().getData());
                }
                putLong("speaker_list_check_time", System.currentTimeMillis() / 1000);
            } catch (IOException ignore) {
            }
        }
    };

    /**
     * loadSettings runs first, so the save methods compare fetched lists against the restored
     * selections. The loaders run on the pool because Call.execute blocks.
     */
    public PlayViewModel() {
        loadSettings();
        ThreadPools.fixedPool.execute(speakerLoader);
        ThreadPools.fixedPool.execute(bgMusicLoader);
    }

    public String getBgMusicSelected() {
        return selectedBgMusicLive.getValue();
    }

    public void observeBgMusicSelected(@NonNull LifecycleOwner owner, @NonNull Observer<String> observer) {
        this.selectedBgMusicLive.observe(owner, observer);
    }

    /**
     * postValue lets the worker threads call this. Observers see the value later on the main
     * thread, while the store is written at once.
     */
    public void selectBgMusic(String name) {
        selectedBgMusicLive.postValue(name);
        putString("bg_music_select", name);
    }

    public void observeBgMusicList(@NonNull LifecycleOwner owner, @NonNull Observer<List<BackMusic>> observer) {
        this.bgMusicListLive.observe(owner, observer);
    }

    public List<BackMusic> getBgMusicList() {
        return bgMusicListLive.getValue();
    }

    /**
     * Matches by name. Returns null when there is no selection, no list, or no entry with that
     * name.
     */
    public BackMusic findSelectedBgMusic() {
        String selected = selectedBgMusicLive.getValue();
        List<BackMusic> list = bgMusicListLive.getValue();
        if (selected == null || list == null) return null;
        for (BackMusic b : list) {
            if (selected.equals(b.getName())) {
                return b;
            }
        }

        return null;
    }

    public void observeBgMusicVolume(@NonNull LifecycleOwner owner, @NonNull Observer<Float> observer) {
        this.bgMusicVolumeLive.observe(owner, observer);
    }

    /**
     * Written through ReaderStore.prefs under the key loadSettings reads. The 0.2 default there
     * matches the fallback in getBgMusicVolume.
     */
    public void setBgMusicVolume(float volume) {
        bgMusicVolumeLive.postValue(volume);
        ReaderStore.prefs.edit().putFloat("bg_music_volume", volume).apply();
    }

    public float getBgMusicVolume() {
        return bgMusicVolumeLive.getValue() == null ? 0.2f : bgMusicVolumeLive.getValue();
    }

    public void observeSpeakerSpeed(@NonNull LifecycleOwner owner, @NonNull Observer<Float> observer) {
        this.speedLive.observe(owner, observer);
    }

    /**
     * Uses setValue, so callers must be on the main thread, unlike the select methods, which post.
     */
    public void setSpeakerSpeed(float speed) {
        speedLive.setValue(speed);
        ReaderStore.prefs.edit().putFloat("speaker_speed", speed).apply();
    }

    public float getSpeakerSpeed() {
        return speedLive.getValue() == null ? 1 : speedLive.getValue();
    }

    public void observeSpeakerList(@NonNull LifecycleOwner owner, @NonNull Observer<List<Speaker>> observer) {
        this.speakerListLive.observe(owner, observer);
    }

    public List<Speaker> getSpeakerList() {
        return speakerListLive.getValue();
    }

    public void selectSpeaker(String code) {
        selectedSpeakerLive.postValue(code);
        putString("speaker_select", code);
    }

    public void observeSpeakerSelected(@NonNull LifecycleOwner owner, @NonNull Observer<String> observer) {
        this.selectedSpeakerLive.observe(owner, observer);
    }

    /**
     * Falls back to the first speaker when nothing is selected or the code is not listed. Returns
     * null only for a missing or empty list.
     */
    public Speaker getSelectedSpeaker() {
        List<Speaker> speakers = speakerListLive.getValue();
        String selected = selectedSpeakerLive.getValue();
        if (selected != null && speakers != null) {
            for (Speaker b : speakers) {
                if (selected.equals(b.getVoiceCode())) {
                    return b;
                }
            }
        }
        if (speakers != null && speakers.size() > 0) {
            return speakers.get(0);
        }
        return null;
    }

    public void loadSettings() {
        // Uses setValue throughout, so the ViewModel has to be created on the main thread.
        speedLive.setValue(getFloat("speaker_speed", 1));
        String list = getString("bg_music_list", null);
        // Gson returns null for a null string, and that is stored as an empty list.
        List<BackMusic> backMusics =
                new Gson().fromJson(list, new TypeToken<List<BackMusic>>() {
                }.getType());
        bgMusicListLive.setValue(backMusics != null ? backMusics : new ArrayList<>());
        String sBgMusic = getString("bg_music_select", null);
        // A saved music name survives only if the cached list contains it. Without a cached list
        // it is dropped.
        if (sBgMusic != null) {
            if (backMusics != null) {
                Set<String> bgMusics = new HashSet<>();
                for (BackMusic b : backMusics) {
                    bgMusics.add(b.getName());
                }
                if (!bgMusics.contains(sBgMusic)) {
                    sBgMusic = null;
                }
            } else {
                sBgMusic = null;
            }
        }
        selectedBgMusicLive.setValue(sBgMusic);
        bgMusicVolumeLive.setValue(getFloat("bg_music_volume", 0.2f));
        list = getString("speaker_list", null);
        List<Speaker> speakers =
                new Gson().fromJson(list, new TypeToken<List<Speaker>>() {
                }.getType());
        speakerListLive.setValue(speakers == null ? new ArrayList<>() : speakers);
        // A saved code that is missing or no longer listed is replaced by getSelectedSpeaker's
        // fallback, usually the first speaker's code. Only LiveData changes here, not the store.
        selectedSpeakerLive.setValue(getString("speaker_select", null));
        Speaker speaker = getSelectedSpeaker();
        if (speaker != null && speaker.getVoiceCode() != null &&
                !speaker.getVoiceCode().equals(selectedSpeakerLive.getValue())) {
            selectedSpeakerLive.setValue(speaker.getVoiceCode());
        }
    }

    /**
     * Keeps the current selection if the new list contains it, and otherwise picks the first
     * entry. An empty list leaves the selection as it is. A change goes through selectSpeaker, so
     * it is both posted and persisted.
     */
    public final void saveSpeakerList(List<Speaker> list) {
        String selected = selectedSpeakerLive.getValue();
        boolean hasSelected = false;
        for (Speaker b : list) {
            if (selected != null && selected.equals(b.getVoiceCode())) {
                hasSelected = true;
                break;
            }
        }
        String sSelect = null;
        if (hasSelected) {
            sSelect = selected;
        } else if (list.size() > 0) {
            sSelect = list.get(0).getVoiceCode();
        }
        speakerListLive.postValue(list);
        putString("speaker_list", new Gson().toJson(list));
        if (sSelect != null && !sSelect.equals(selected)) {
            selectSpeaker(sSelect);
        }
    }

    /**
     * Clears the selection only when the stored name is absent from the new list. Unlike
     * saveSpeakerList it never picks a replacement, and it reads the selection from the store
     * rather than LiveData.
     */
    public final void saveBgMusicList(List<BackMusic> list) {
        Set<String> bgMusics = new HashSet<>();
        for (BackMusic b : list) {
            bgMusics.add(b.getName());
        }
        String selected = getString("bg_music_select", null);
        if (selected != null && !bgMusics.contains(selected)) {
            selectBgMusic(null);
        }
        bgMusicListLive.postValue(list);
        putString("bg_music_list", new Gson().toJson(list));
    }
}
