/*
 * Shows the saved accounts in a dialog list so the user can pick one or delete one. Tapping an
 * account name hands that entry to the IAccountSelect delegate and closes the dialog. Tapping its
 * delete button records the row and opens a confirmation dialog; on OK, the account is removed
 * from the database and from the vector. When that leaves the vector empty, the dialog closes and
 * the delegate's NoAccount is called. Layouts, ids, drawables and styles are all looked up by name
 * through AJTools.reflectResouce against AJGlobalInfo.game_R_className.
 */
package com.welvaRen.customItem;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welvaRen.AJAccountInfo;
import com.welvaRen.db.AJSQLLite;
import com.welvaRen.tools.AJGlobalInfo;
import com.welvaRen.tools.AJTools;

import java.util.Vector;

public class AJAccountsDialog extends Dialog{
	private Context m_context;
	private IAccountSelect m_delegate;
	
    /**
     * Row index of the current account, drawn with the select mark; -1 when no entry matches.
     */
    private int m_select;
    /**
     * Row chosen for deletion: set by a row's delete button and read by deleteAccount. -1 means no
     * row is chosen.
     */
    private int m_deleteNum = -1;
	/**
	 * Holds the caller's vector reference, so deletions made here also change the caller's list.
	 */
	private Vector<AJAccountInfo> m_vector;
	
	private ListView m_lvAccounts;
	private AccountsAdapter m_adapter;

	public interface IAccountSelect{
		void AccountSelect(AJAccountInfo selectedAccount);
		void NoAccount();
	}
	
	/**
	 * If several entries match currentAccount, the last one is selected. currentAccount must not
	 * be null, since equals is called on it.
	 */
	public AJAccountsDialog(Context context, int theme, Vector<AJAccountInfo> vector, String currentAccount, IAccountSelect delegate){
		super(context, theme);
		m_context = context;
		m_vector = vector;
		m_select = -1;
		for(int i = 0; i < m_vector.size(); i++){
			if(currentAccount.equals(m_vector.get(i).m_account))
				m_select = i;
		}
		m_delegate = delegate;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_dialog_accounts_port"));
		
		initWidgets();
	}
	
    private void initWidgets(){
    	//bottom cancel button
    	LayoutInflater inflater = LayoutInflater.from(m_context);
    	// The cancel button is added as a list footer, so it appears after the last account row.
    	View vBottom = inflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_dialog_accounts_bottom_port"), null);
    	
    	m_lvAccounts = (ListView)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "dialog_accounts_lv_accounts"));
    	m_lvAccounts.addFooterView(vBottom);
    	m_adapter = new AccountsAdapter();
    	m_lvAccounts.setAdapter(m_adapter);

        Button btnCancel = (Button)vBottom.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "dialog_accounts_btn_cancel"));
        btnCancel.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
	        	closeDialog();
			}
        });
    }
    
    private void deleteAccount(){
		// The range check ignores a stale index, e.g. 3 after the list has shrunk to 3 entries.
		if(m_deleteNum > -1 && m_deleteNum < m_vector.size()){
			AJSQLLite.DeleteAccount(m_vector.get(m_deleteNum).m_account);
			m_vector.removeElementAt(m_deleteNum);
	        // The select mark is cleared after any delete, because removing a row shifts the
	        // indexes of the rows after it.
	        m_select = -1;
			m_adapter.notifyDataSetChanged();
		}
    }

	private void closeDialog(){
    	this.dismiss();
    }

    private class AccountsAdapter extends BaseAdapter{
    	private LayoutInflater m_inflater;
    	
    	public AccountsAdapter(){
    		super();
    		m_inflater = LayoutInflater.from(m_context);
    	}

		@Override
		public int getCount() {
			return m_vector.size();
		}

		@Override
		public Object getItem(int arg0) {
			// Returns null for a position past the end instead of throwing.
			if(arg0 < m_vector.size())
				return m_vector.get(arg0);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The ListView reuses row views, so the mark visibility and both listeners are set
			// again on every call to match the new position.
			if(convertView == null){
                convertView = m_inflater.inflate(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_list_item_dialog_accounts_port"), null);
			}
			ImageView ivSelect = (ImageView)convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_dialog_account_iv_select"));
			if(m_select == position)
				ivSelect.setVisibility(View.VISIBLE);
			else
				ivSelect.setVisibility(View.INVISIBLE);
			TextView tvAccount = (TextView)convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_dialog_account_tv_account"));
			tvAccount.setText(m_vector.get(position).m_account);
			final int i = position;
			tvAccount.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// With no delegate, a tap does nothing and the dialog stays open.
					if(m_delegate != null){
						m_delegate.AccountSelect(m_vector.get(i));
						closeDialog();
					}
				}
			});
			
			ImageButton ibDelete = (ImageButton)convertView.findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "aj_dialog_account_ib_delete"));
			ibDelete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					m_deleteNum = i;
					Dialog dialog = new ConfirmDialog(m_context, AJTools.reflectResouce(AJGlobalInfo.game_R_className, "style", "Transparent"));
					dialog.show();
				}
			});
			
			return convertView;
		}
    }

    /**
     * Acts on the outer dialog's state: OK deletes the row held in m_deleteNum, and Cancel clears
     * it.
     */
    private class ConfirmDialog extends Dialog{
		public ConfirmDialog(Context context, int theme) {
			super(context, theme);
		}
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "layout", "aj_dialog_confirm"));
			
			Button btnConfirm = (Button)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "dialog_confirm_btn_ok"));
			btnConfirm.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					deleteAccount();
					
					ConfirmDialog.this.dismiss();
					
					// An empty list also closes the outer dialog and tells the delegate that no
					// account is left to select.
					if(m_vector != null){
                        if(m_vector.size() <= 0) {
                            closeDialog();
                            if(m_delegate != null)
                                m_delegate.NoAccount();
                        }
					}
				}
			});

			Button btnCancel = (Button)findViewById(AJTools.reflectResouce(AJGlobalInfo.game_R_className, "id", "dialog_confirm_btn_cancel"));
			btnCancel.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					m_deleteNum = -1;
					ConfirmDialog.this.dismiss();
				}
			});
		}
    }
}
