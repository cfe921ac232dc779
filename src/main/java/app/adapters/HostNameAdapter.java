/*
 * Lists previously used hosts from DomainVO entries in a RecyclerView; tapping a row copies that
 * host into the supplied EditText and moves the supplied protocol Spinner, so both widgets must be
 * set up before any tap.
 */
package app.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cysaro.dronalite.vo.DomainVO;
import com.drona5.R;

import java.util.ArrayList;
import java.util.List;

public class HostNameAdapter extends RecyclerView.Adapter {

	public Context context;
	public EditText hostEditText;
	public List hostNames;
	public Spinner protocolSpinner;
	public Typeface typeface;

	public class HostViewHolder extends RecyclerView.ViewHolder {
		public TextView hostNameView;

		public HostViewHolder(View itemView) {
			super(itemView);
			hostNameView = (TextView) itemView.findViewById(R.id.tv_previous_hosts);
		}
	}

	public HostNameAdapter(Context context, ArrayList hostNames, EditText hostEditText, Spinner protocolSpinner) {
		this.context = context;
		this.hostNames = hostNames;
		this.hostEditText = hostEditText;
		this.protocolSpinner = protocolSpinner;
		typeface = Typeface.createFromAsset(context.getAssets(), "Montserrat_Medium.ttf");
	}

	/**
	 * Selects spinner index 0 when the entry's protocol is https in any letter case, and index 1
	 * for every other value.
	 */
	private void fillFields(int position) {
		String domain = ((DomainVO) hostNames.get(position)).getHostName();
		hostEditText.setText(domain);
		if (((DomainVO) hostNames.get(position)).getProtocol().equalsIgnoreCase("https")) {
			protocolSpinner.setSelection(0);
		} else {
			protocolSpinner.setSelection(1);
		}
	}

	public final void onItemClick(int position, View v) {
		fillFields(position);
	}

	/**
	 * The typeface is set again on every bind. The click lambda captures the position given here,
	 * so it refers to the list as it was when this row was bound.
	 */
	public void bindHost(HostViewHolder holder, int position){
		holder.hostNameView.setTypeface(typeface);
		holder.hostNameView.setText(((DomainVO) hostNames.get(position)).getHostName());
		holder.itemView.setOnClickListener(v -> onItemClick(position, v));
	}

	@Override
	public HostViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.previous_host_name_list_single_item, parent, false);
		return new HostViewHolder(v);
	}

	@Override
	public int getItemCount() {
		return hostNames.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindHost((HostViewHolder) holder,position);
	}
}
