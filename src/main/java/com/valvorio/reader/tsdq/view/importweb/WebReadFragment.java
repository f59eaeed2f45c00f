/*
 * A Fragment that hosts a WebPartTextView showing the web book's current part. It takes the shared
 * VMImportWeb from the activity's scope, builds a PageLayout from the screen size and hands the
 * part and a listener to the view. Each part the view fetches later is then loaded by URL in the
 * host WebBookActivity. The back key toggles the view model's menu flag.
 */
package com.valvorio.reader.tsdq.view.importweb;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.valvorio.reader.mfxszsdq.R;
import com.valvorio.reader.tsdq.bo.webimport.NetBookPart;
import com.valvorio.reader.tsdq.view.WebBookActivity;

import app.reader.layout.PageLayout;
import app.core.common.base.ui.scale.ScreenScale;
import app.view.base.BackPressListener;

public class WebReadFragment extends Fragment implements BackPressListener {


  public WebPartTextView textView;
  public VMImportWeb viewModel;

  /**
   * Does nothing for a part without a URL, or when the host is not a WebBookActivity; a detached
   * fragment's null activity also fails the instanceof check.
   */
  public WebPartTextView.PartReadyListener partListener =
      new WebPartTextView.PartReadyListener() {
        @Override
        public void onPartReady(NetBookPart part) {
          if (part != null && part.url != null
              && getActivity() instanceof WebBookActivity) {
            ((WebBookActivity) getActivity()).loadUrl(part.url);
          }
        }
      };

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup container,
      @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.web_read_fragment, container, false);
    // textView is set only here, so setup can run only after onCreateView.
    textView = view.findViewById(R.id.webbook_text_view);
    return view;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Scoped to the activity, so this fragment shares the same instance and currentPart with the
    // activity's other screens; NewInstanceFactory uses VMImportWeb's no-argument constructor.
    viewModel =
        new ViewModelProvider(getActivity(), new ViewModelProvider.NewInstanceFactory())
            .get(VMImportWeb.class);
    // Must already hold a part, because setup passes it straight to appendPart.
    NetBookPart part = viewModel.currentPart.getValue();
    PageLayout settings =
        new PageLayout(
            ScreenScale.screenWidth,
            ScreenScale.screenHeight,
            getResources());
    textView.setup(settings, part, partListener);
  }

  @Override
  public boolean onBackPressed() {
    // Before onActivityCreated the view model is null, so returning false leaves the back press to
    // others; after that, the back press is consumed to toggle the menu.
    if (viewModel != null) {
      viewModel.toggleMenu();
      return true;
    }
    return false;
  }
}
