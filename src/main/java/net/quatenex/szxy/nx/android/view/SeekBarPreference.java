/*
 * A dialog preference that edits the new-message check interval, in minutes, with a seek bar. It
 * stores the value under new_msg_speed through PreferenceModel and shows it in a text view.
 */
package net.quatenex.szxy.nx.android.view;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import net.quatenex.szxy.nx.android.R;
import net.quatenex.szxy.nx.android.enums.Types;
import net.quatenex.szxy.nx.android.model.PreferenceModel;
import net.quatenex.szxy.nx.android.util.ToastUtils;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {

	private SeekBar seekBar;
	private TextView textView;
	private int nowSpeed;
	
	private PreferenceModel preferenceModel;
	
	/**
	 * Set only by setContext, which must be called before the dialog is bound, because
	 * onBindDialogView loads PreferenceModel with it and the toast also uses it.
	 */
	private Context context;
	
	public SeekBarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Left empty because the value is saved when the user releases the seek bar, so closing the
	 * dialog neither commits nor reverts it.
	 */
	@Override
    protected void onDialogClosed(boolean positiveResult) {
       
    }
	
	@Override
    protected void onBindDialogView(View view) {
    	
    	super.onBindDialogView(view);
    	
    	seekBar = (SeekBar) view.findViewById(R.id.seekBar);
    	textView = (TextView) view.findViewById(R.id.textView);
    	
    	seekBar.setOnSeekBarChangeListener(this);
    	
    	preferenceModel = PreferenceModel.instance(context);
    	
    	nowSpeed = (Integer)preferenceModel.getSystemProperties("new_msg_speed", 2, Types.INTEGER);
    	// Progress is the interval minus one, so the default of 2 minutes puts the bar at 1, and
    	// progress 0 stands for 1 minute.
    	seekBar.setProgress(nowSpeed - 1);
    	
    	drawTextView();
    }

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		nowSpeed = progress + 1;
		drawTextView();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		
		if(nowSpeed == 0){
			ToastUtils.displayTextShort(context, "检测时间需大于0分钟,设置为默认时间2分钟。");
			nowSpeed = 2;
		}
		
		preferenceModel.saveSystemProperties("new_msg_speed", nowSpeed, Types.INTEGER);
	}
	
	private void drawTextView(){
		textView.setText("当前检测时间：" + nowSpeed + "分钟");
	}

	public void setContext(Context context) {
		this.context = context;
	}

}
