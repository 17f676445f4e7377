/*
 * Binds a list of TokenTransaction records to RecyclerView rows. Each row inflates one layout and
 * fills three text views: a summary of coins, dollar value and type, the from and to parties, and
 * the last-update time. That time is formatted in the device locale. The caller supplies the list
 * at construction.
 */
package com.galsalin.zpro.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsalin.zpro.R;
import com.galsalin.zpro.model.TokenTransaction;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AdapterListBasic extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the list passed to the constructor, so the adapter reads the caller's list
     * directly.
     */
    private List<TokenTransaction> items = new ArrayList<>();
    private Context ctx;
    /**
     * Null until setOnItemClickListener is called.
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, TokenTransaction obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public class OriginalViewHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once per holder so binding does not search the view tree again.
         */
        public TextView txCoins, txDetails, txTimeStamp;

        public OriginalViewHolder(View v) {
            super(v);
            txCoins = (TextView) v.findViewById(R.id.coins);
            txDetails = (TextView) v.findViewById(R.id.tx_detail);
            txTimeStamp = (TextView) v.findViewById(R.id.tx_timestamp);
        }
    }

    public AdapterListBasic(Context context, List<TokenTransaction> items) {
        this.items = items;
        ctx = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is not used.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.frag_user_transactions, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Holders come only from onCreateViewHolder, so this check always matches here.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder viewHolder = (OriginalViewHolder) holder;
            TokenTransaction txInfo = items.get(position);

            // A null entry returns early, so a recycled holder keeps the texts of the row it last
            // showed.
            if(txInfo == null)
                return;

            // The "Credit" default applies only to the summary line; the details line below reads
            // txInfo.type directly.
            String txInfoType = "Credit";
            if(txInfo.type != null){
                txInfoType = txInfo.type;
            }
            // amount must be non-null because toString is called on it. The summary reads
            // "<amount> Coins for $<dollar>, <type>", and with no dollar_amount and no type it
            // ends "$0, Credit".
            String coins = txInfo.amount.toString()+" Coins for ";

            String dollar = "$0";
            if(txInfo.dollar_amount != null){
                dollar = "$"+txInfo.dollar_amount;
            }
            viewHolder.txCoins.setText(coins+dollar+", "+txInfoType);
            viewHolder.txDetails.setText(txInfo.type +": From: "+txInfo.from+", To: "+txInfo.to);
            // FULL style is used for both the date and the time part in the default locale; a new
            // formatter is made on each bind.
            DateFormat df = SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.FULL, SimpleDateFormat.FULL, Locale.getDefault());
            String formatdTime = df.format(txInfo.last_update);
            viewHolder.txTimeStamp.setText(formatdTime);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
