/*
 * Replacement for RxPermissions (com.tbruyelle.rxpermissions2), written from this app's callers.
 * requestEach emits one Permission per name: at once for those already granted; the others are
 * asked for through a small fragment added to the activity, which emits them when the system
 * answers.
 */
package com.tbruyelle.rxpermissions2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class RxPermissions {

	private static final String TAG = "RxPermissions";

	private final Activity activity;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	/**
	 * An empty list of names completes at once with no items in this stub, while RxPermissions
	 * throws IllegalArgumentException. Names that are already granted are emitted before the rest
	 * here, whereas RxPermissions emits them in the order given.
	 */
	public Observable<Permission> requestEach(final String... permissions) {
		return Observable.create(new ObservableOnSubscribe<Permission>() {
			@Override
			public void subscribe(ObservableEmitter<Permission> emitter) {
				List<String> toAsk = new ArrayList<String>();
				for (String name : permissions) {
					if (ContextCompat.checkSelfPermission(activity, name) == PackageManager.PERMISSION_GRANTED) {
						emitter.onNext(new Permission(name, true, false));
					} else {
						toAsk.add(name);
					}
				}
				if (toAsk.isEmpty()) {
					emitter.onComplete();
				} else {
					fragment().request(toAsk.toArray(new String[toAsk.size()]), emitter);
				}
			}
		});
	}

	private PermissionsFragment fragment() {
		FragmentManager fragmentManager = activity.getFragmentManager();
		PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = new PermissionsFragment();
			fragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
			fragmentManager.executePendingTransactions();
		}
		return fragment;
	}

	/** Asks the system for permissions and passes its answers to the waiting emitters. */
	public static class PermissionsFragment extends Fragment {

		private final Map<Integer, ObservableEmitter<Permission>> emitters = new HashMap<Integer, ObservableEmitter<Permission>>();
		private int nextRequestCode = 1;

		void request(String[] permissions, ObservableEmitter<Permission> emitter) {
			int requestCode = nextRequestCode++;
			emitters.put(requestCode, emitter);
			requestPermissions(permissions, requestCode);
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
			ObservableEmitter<Permission> emitter = emitters.remove(requestCode);
			if (emitter == null) {
				return;
			}
			for (int i = 0; i < permissions.length; i++) {
				boolean granted = grantResults[i] == PackageManager.PERMISSION_GRANTED;
				emitter.onNext(new Permission(permissions[i], granted, !granted && shouldShowRequestPermissionRationale(permissions[i])));
			}
			emitter.onComplete();
		}
	}

}
