/*
 * Shows the install overlay and wires its cancel and install buttons to their listeners.
 */
package com.raltanix.jita;

import android.os.Bundle;
import android.widget.Button;

/**
 * 确认是否安装附加组件的活动
 */
public class InstallAddOnActivity extends CrashHandledActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.install_overlay);
	    
	    ((Button) findViewById(R.id.overlay_cancel_btn)).setOnClickListener(new InstallCancelListener(this));
	    ((Button) findViewById(R.id.overlay_install_btn)).setOnClickListener(new InstallConfirmListener(this));
	}
}
