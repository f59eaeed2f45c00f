/*
 * Holds state shared across the web-book import screens as LiveData: the current part, the page
 * URL, menu visibility and two switches. The switches are preventDomainJump and preventFloatView.
 * They load from ReaderStore.prefs with a default of true, and each setter posts the new value and
 * also writes it back to the preferences.
 */
package com.valvorio.reader.tsdq.view.importweb;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;

import app.store.db.ReaderStore;

public class VMImportWeb extends ViewModel {

  public final MutableLiveData<NetBookPart> currentPart = new MutableLiveData<>();
  public final MutableLiveData<String> pageUrl = new MutableLiveData<>();

  public final MutableLiveData<Boolean> menuVisible = new MutableLiveData<>();

  public VMImportWeb() {
    // Field initializers run before the constructor body whatever their position in the source, so
    // the two LiveData fields declared below already exist here.
    preventDomainJump.setValue(
        ReaderStore.prefs.getBoolean(
            "web_book_prevent_domain_jump", true));
    preventFloatView.setValue(
        ReaderStore.prefs.getBoolean(
            "web_book_prevent_float_view", true));
    menuVisible.setValue(false);
  }

  public final MutableLiveData<Boolean> preventDomainJump = new MutableLiveData<>();
  public final MutableLiveData<Boolean> preventFloatView = new MutableLiveData<>();

  public void setPreventDomainJump(boolean isPreventDomainJump) {
    // postValue delivers the value later on the main thread, so getValue right after this call can
    // still return the old value; apply() writes the preference asynchronously.
    preventDomainJump.postValue(isPreventDomainJump);
    ReaderStore.prefs
        .edit()
        .putBoolean("web_book_prevent_domain_jump", isPreventDomainJump)
        .apply();
  }

  public void setPreventFloatView(boolean isPreventFloatView) {
    preventFloatView.postValue(isPreventFloatView);
    ReaderStore.prefs
        .edit()
        .putBoolean("web_book_prevent_float_view", isPreventFloatView)
        .apply();
  }

  public boolean isPreventDomainJump() {
    // Never null, because the constructor sets the value and the setters only post primitives.
    return preventDomainJump.getValue();
  }

  public boolean isPreventFloatView() {
    return preventFloatView.getValue();
  }

  public void toggleMenu() {
    // The first call reads the false set in the constructor, so the first toggle shows the menu.
    boolean oldValue = menuVisible.getValue();
    menuVisible.postValue(!oldValue);
  }
}
