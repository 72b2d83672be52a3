/*
 * Gives typed access to the views of the activity_main layout so callers need no repeated id
 * lookups. inflate builds the view tree from the layout, optionally adds it to a parent, and hands
 * it to bind. bind looks up each required child by id, stops at the first one it cannot find, and
 * otherwise passes all of them to the private constructor. The top-level view must be a
 * LinearLayout: it is returned by getRoot and also stored in the root field. Fields are final, so
 * a binding never changes after it is built.
 */
package de.lorroro.fahrer.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import de.lorroro.fahrer.R;

/**
 * View-Binding für das Layout activity_main.
 */
public final class ActivityMainBinding implements ViewBinding {
  /**
   * The inflated or bound top-level view returned by getRoot; it is the same object as the public
   * root field.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull public final MaterialButton buttonBack;
  @NonNull public final MaterialButton buttonConnect;
  @NonNull public final MaterialButton buttonFix;
  @NonNull public final MaterialButton buttonLogin;
  @NonNull public final MaterialButton buttonLogout;
  @NonNull public final TextView connectError;
  @NonNull public final TextInputEditText inputCode;
  @NonNull public final TextInputEditText inputDriver;
  @NonNull public final TextInputEditText inputServer;
  @NonNull public final TextView message;
  @NonNull public final TextView noVehicles;
  @NonNull public final FrameLayout ring;
  @NonNull public final View ringInner;
  /**
   * Holds the same object as rootView, because bind casts the passed view itself rather than
   * searching for a child with this id.
   */
  @NonNull public final LinearLayout root;
  @NonNull public final TextView statusGps;
  @NonNull public final TextView statusQueue;
  @NonNull public final TextView statusSent;
  @NonNull public final TextView statusSpeed;
  @NonNull public final LinearLayout stepConnect;
  @NonNull public final LinearLayout stepTrack;
  @NonNull public final LinearLayout stepVehicle;
  @NonNull public final TextView textDriver;
  @NonNull public final TextView textPlate;
  @NonNull public final LinearLayout toggle;
  @NonNull public final TextView toggleLabel;
  @NonNull public final TextView toggleSub;
  @NonNull public final TextView vehicleError;
  @NonNull public final RadioGroup vehicleGroup;

  /**
   * Private, so instances come only from bind, which has already checked that every argument is
   * non-null.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView,
      @NonNull MaterialButton buttonBack, @NonNull MaterialButton buttonConnect,
      @NonNull MaterialButton buttonFix, @NonNull MaterialButton buttonLogin,
      @NonNull MaterialButton buttonLogout, @NonNull TextView connectError,
      @NonNull TextInputEditText inputCode, @NonNull TextInputEditText inputDriver,
      @NonNull TextInputEditText inputServer, @NonNull TextView message,
      @NonNull TextView noVehicles, @NonNull FrameLayout ring, @NonNull View ringInner,
      @NonNull LinearLayout root, @NonNull TextView statusGps, @NonNull TextView statusQueue,
      @NonNull TextView statusSent, @NonNull TextView statusSpeed,
      @NonNull LinearLayout stepConnect, @NonNull LinearLayout stepTrack,
      @NonNull LinearLayout stepVehicle, @NonNull TextView textDriver,
      @NonNull TextView textPlate, @NonNull LinearLayout toggle,
      @NonNull TextView toggleLabel, @NonNull TextView toggleSub,
      @NonNull TextView vehicleError, @NonNull RadioGroup vehicleGroup) {
    this.rootView = rootView;
    this.buttonBack = buttonBack;
    this.buttonConnect = buttonConnect;
    this.buttonFix = buttonFix;
    this.buttonLogin = buttonLogin;
    this.buttonLogout = buttonLogout;
    this.connectError = connectError;
    this.inputCode = inputCode;
    this.inputDriver = inputDriver;
    this.inputServer = inputServer;
    this.message = message;
    this.noVehicles = noVehicles;
    this.ring = ring;
    this.ringInner = ringInner;
    this.root = root;
    this.statusGps = statusGps;
    this.statusQueue = statusQueue;
    this.statusSent = statusSent;
    this.statusSpeed = statusSpeed;
    this.stepConnect = stepConnect;
    this.stepTrack = stepTrack;
    this.stepVehicle = stepVehicle;
    this.textDriver = textDriver;
    this.textPlate = textPlate;
    this.toggle = toggle;
    this.toggleLabel = toggleLabel;
    this.toggleSub = toggleSub;
    this.vehicleError = vehicleError;
    this.vehicleGroup = vehicleGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    // Returns the top of the view tree; every public view field is a descendant of it, apart from
    // root, which is this same view.
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with no parent and no attaching, so the view comes back detached and the root
    // element's layout_ attributes get no parent to produce layout params from.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always passes false so that attaching happens explicitly below; a non-null parent is still
    // used to build layout params for the root. If attachToParent is true, parent must be
    // non-null, or addView throws a NullPointerException.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Binding happens after any attaching, so a missing view throws only after the tree has
    // already been added to the parent.
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id that failed,
    // which the exception message then names.
    int id;
    // Every lookup either succeeds or breaks out of this block; reaching the return at its end
    // means all required views were found.
    missingId: {
      id = R.id.buttonBack;
      // findChildViewById searches the descendants of rootView and returns null when no view has
      // the id. If the id exists but the view has another type, the implicit cast on assignment
      // throws a ClassCastException instead of taking the missing-id path.
      MaterialButton buttonBack = ViewBindings.findChildViewById(rootView, id);
      if (buttonBack == null) {
        break missingId;
      }

      // Lookups run in a fixed order, so when several ids are missing only the first one in this
      // order is reported.
      id = R.id.buttonConnect;
      MaterialButton buttonConnect = ViewBindings.findChildViewById(rootView, id);
      if (buttonConnect == null) {
        break missingId;
      }

      id = R.id.buttonFix;
      MaterialButton buttonFix = ViewBindings.findChildViewById(rootView, id);
      if (buttonFix == null) {
        break missingId;
      }

      id = R.id.buttonLogin;
      MaterialButton buttonLogin = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogin == null) {
        break missingId;
      }

      id = R.id.buttonLogout;
      MaterialButton buttonLogout = ViewBindings.findChildViewById(rootView, id);
      if (buttonLogout == null) {
        break missingId;
      }

      id = R.id.connectError;
      TextView connectError = ViewBindings.findChildViewById(rootView, id);
      if (connectError == null) {
        break missingId;
      }

      id = R.id.inputCode;
      TextInputEditText inputCode = ViewBindings.findChildViewById(rootView, id);
      if (inputCode == null) {
        break missingId;
      }

      id = R.id.inputDriver;
      TextInputEditText inputDriver = ViewBindings.findChildViewById(rootView, id);
      if (inputDriver == null) {
        break missingId;
      }

      id = R.id.inputServer;
      TextInputEditText inputServer = ViewBindings.findChildViewById(rootView, id);
      if (inputServer == null) {
        break missingId;
      }

      id = R.id.message;
      TextView message = ViewBindings.findChildViewById(rootView, id);
      if (message == null) {
        break missingId;
      }

      id = R.id.noVehicles;
      TextView noVehicles = ViewBindings.findChildViewById(rootView, id);
      if (noVehicles == null) {
        break missingId;
      }

      id = R.id.ring;
      FrameLayout ring = ViewBindings.findChildViewById(rootView, id);
      if (ring == null) {
        break missingId;
      }

      id = R.id.ringInner;
      // Declared as plain View, so the layout may use any view kind under this id.
      View ringInner = ViewBindings.findChildViewById(rootView, id);
      if (ringInner == null) {
        break missingId;
      }

      // Needs no null check: rootView is non-null by contract, and a rootView that is not a
      // LinearLayout throws a ClassCastException here.
      LinearLayout root = (LinearLayout) rootView;

      id = R.id.statusGps;
      TextView statusGps = ViewBindings.findChildViewById(rootView, id);
      if (statusGps == null) {
        break missingId;
      }

      id = R.id.statusQueue;
      TextView statusQueue = ViewBindings.findChildViewById(rootView, id);
      if (statusQueue == null) {
        break missingId;
      }

      id = R.id.statusSent;
      TextView statusSent = ViewBindings.findChildViewById(rootView, id);
      if (statusSent == null) {
        break missingId;
      }

      id = R.id.statusSpeed;
      TextView statusSpeed = ViewBindings.findChildViewById(rootView, id);
      if (statusSpeed == null) {
        break missingId;
      }

      id = R.id.stepConnect;
      LinearLayout stepConnect = ViewBindings.findChildViewById(rootView, id);
      if (stepConnect == null) {
        break missingId;
      }

      id = R.id.stepTrack;
      LinearLayout stepTrack = ViewBindings.findChildViewById(rootView, id);
      if (stepTrack == null) {
        break missingId;
      }

      id = R.id.stepVehicle;
      LinearLayout stepVehicle = ViewBindings.findChildViewById(rootView, id);
      if (stepVehicle == null) {
        break missingId;
      }

      id = R.id.textDriver;
      TextView textDriver = ViewBindings.findChildViewById(rootView, id);
      if (textDriver == null) {
        break missingId;
      }

      id = R.id.textPlate;
      TextView textPlate = ViewBindings.findChildViewById(rootView, id);
      if (textPlate == null) {
        break missingId;
      }

      id = R.id.toggle;
      LinearLayout toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      id = R.id.toggleLabel;
      TextView toggleLabel = ViewBindings.findChildViewById(rootView, id);
      if (toggleLabel == null) {
        break missingId;
      }

      id = R.id.toggleSub;
      TextView toggleSub = ViewBindings.findChildViewById(rootView, id);
      if (toggleSub == null) {
        break missingId;
      }

      id = R.id.vehicleError;
      TextView vehicleError = ViewBindings.findChildViewById(rootView, id);
      if (vehicleError == null) {
        break missingId;
      }

      id = R.id.vehicleGroup;
      RadioGroup vehicleGroup = ViewBindings.findChildViewById(rootView, id);
      if (vehicleGroup == null) {
        break missingId;
      }

      // The same cast rootView fills both the rootView and root parameters, which keeps getRoot()
      // and root identical.
      return new ActivityMainBinding((LinearLayout) rootView, buttonBack, buttonConnect, buttonFix,
          buttonLogin, buttonLogout, connectError, inputCode, inputDriver, inputServer, message,
          noVehicles, ring, ringInner, root, statusGps, statusQueue, statusSent, statusSpeed,
          stepConnect, stepTrack, stepVehicle, textDriver, textPlate, toggle, toggleLabel, toggleSub,
          vehicleError, vehicleGroup);
    }
    // getResourceName turns the numeric id back into its resource name. For example, if the toggle
    // view is absent, the block breaks with id equal to R.id.toggle, and the message ends with
    // that id's name rather than a hex number.
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources().getResourceName(id)));
  }
}
