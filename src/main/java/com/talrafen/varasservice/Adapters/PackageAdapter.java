/*
 * Binds package rows and runs the purchase flow through a dialog. Each row shows the title and a
 * grouped price from getPriceText, which the dialog reuses. A tap on a row whose status is 1 only
 * shows a message; any other status opens a new BuyPackageDialog. The adapter keeps the last
 * dialog it opened so dismisDialog can close it from outside. The dialog's pay button sends the
 * user ID and package ID to ServiceHelper.getPackageInfo behind a loading dialog and acts on the
 * error code in the reply.
 */
package com.talrafen.varasservice.Adapters;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrafen.varasservice.Activities.BaseActivity;
import com.talrafen.varasservice.Activities.MainActivity;
import com.talrafen.varasservice.Fragments.BaseFragment;
import com.talrafen.varasservice.Helpers.SharedPreferenceHelper;
import com.talrafen.varasservice.Helpers.Tag;
import com.talrafen.varasservice.Helpers.Utils;
import com.talrafen.varasservice.Interfaces.ViewHolderClickListener;
import com.talrafen.varasservice.Model.PackageData;
import com.talrafen.varasservice.R;
import com.talrafen.varasservice.Service.CustomObserver;
import com.talrafen.varasservice.Service.ServiceHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists purchasable packages. Tapping a package that is not active opens BuyPackageDialog, whose
 * pay button asks the server for a payment address and opens it in the browser.
 */
public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.PackageHolder> implements ViewHolderClickListener {

    /**
     * Replaced as a whole by setItems, which stores the given list without copying it.
     */
    private List<PackageData> dataItems = new ArrayList<>();
    private MainActivity activity;
    private final BaseFragment fragment;
    /**
     * Holds only the most recently opened dialog; each tap that opens one overwrites this.
     */
    protected BuyPackageDialog dialogFragment;

    public PackageAdapter(MainActivity activity, BaseFragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public PackageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.package_item, parent, false);
        return new PackageHolder(view);
    }

    @Override
    public void onBindViewHolder(PackageHolder holder, int position) {
        PackageData packageData = dataItems.get(position);
        holder.title.setText(packageData.getTitle());
        holder.price.setText(getPriceText(packageData));
        holder.item = dataItems.get(position);
        holder.viewHolderClickListener = this;
    }

    /**
     * Static so BuyPackageDialog formats prices the same way. The pattern groups digits in threes
     * with no decimals, so 1500000 becomes 1,500,000 where the default locale uses commas, and
     * fractions round half-even, so 1234.5 gives 1,234. The currency suffix is appended before
     * Utils.localeNumber processes the whole string.
     */
    public static String getPriceText(PackageData packageData) {
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        String formattedPrice = formatter.format(packageData.getPrice());
        return Utils.localeNumber(formattedPrice + " ریال ");
    }

    @Override
    public int getItemCount() {
        return dataItems.size();
    }

    public void setItems(List<PackageData> result) {
        this.dataItems = result;
        notifyDataSetChanged();
    }

    @Override
    public void onViewClick(RecyclerView.ViewHolder viewHolder) {
        PackageHolder packageHolder = (PackageHolder) viewHolder;
        // Status 1 marks a package as already active and only shows a message; every other status
        // value opens the purchase dialog.
        if (packageHolder.item.getStatus() == 1) {
            activity.showMessage(R.string.already_activated);
        } else {
            FragmentManager fm = activity.getSupportFragmentManager();
            dialogFragment = new BuyPackageDialog();
            Bundle args = new Bundle();
            // The package goes in the arguments rather than a field, so the dialog can read it
            // again after being recreated.
            args.putParcelable(Tag.PACKAGE, packageHolder.item);
            dialogFragment.setArguments(args);
            dialogFragment.show(fm, "Fragment");
        }
    }

    public void dismisDialog() {
        // Skips when no dialog was ever opened or it is no longer added, such as after the user
        // closed it.
        if (dialogFragment != null && dialogFragment.isAdded()) {
            dialogFragment.dismiss();
        }
    }

    @Override
    public void onViewLongClick(RecyclerView.ViewHolder viewHolder) {

    }

    /**
     * Static so the fragment manager can recreate it. The package travels in the arguments under
     * Tag.PACKAGE, the key set in onViewClick.
     */
    public static class BuyPackageDialog extends DialogFragment {
        private PackageData packageData;

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            packageData = getArguments().getParcelable(Tag.PACKAGE);

        }

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = LayoutInflater.from(getContext())
                    .inflate(R.layout.buy_package_dialog, container, false);
            TextView title = view.findViewById(R.id.title);
            TextView description = view.findViewById(R.id.description);
            TextView price = view.findViewById(R.id.price);
            LinearLayout pay = view.findViewById(R.id.pay);
            LinearLayout close = view.findViewById(R.id.close);
            pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageClick();
                }
            });
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            // packageData was read in onCreate, which runs before onCreateView.
            title.setText(packageData.getTitle());
            description.setText(packageData.getDetail());
            price.setText(PackageAdapter.getPriceText(packageData));
            return view;
        }

        private void PackageClick() {
            SharedPreferenceHelper sharedPreferenceHelper = new SharedPreferenceHelper(getContext());
            // The host activity must be a BaseActivity for this cast. A new SharedPreferenceHelper
            // supplies the stored user ID, and the observer is passed on after its loading dialog
            // is enabled on this context.
            ServiceHelper.getPackageInfo(sharedPreferenceHelper.getUserID(), packageData.getPackageId(), new CustomObserver<ServiceHelper.StringResult>((BaseActivity) getActivity()) {
                @Override
                public void onError(Throwable e) {
                    super.onError(e);
                }

                @Override
                public void onNext(ServiceHelper.StringResult stringResult) {
                    // Code "0" means success, and result carries the address to open;
                    // error_fill_complete and any other code are ignored here.
                    switch (stringResult.error) {
                        case "0":
                            Activity activity = getActivity();
                            // The reply can arrive after the dialog has been closed and detached,
                            // when getActivity is null; the browser is then not opened.
                            if (activity != null) {
                                Utils.openBrowser(activity, stringResult.result);
                            }

                            break;
                        case "error_fill_complete":
                            break;
                    }
                }
            }.enableLoadingDialog(getContext()));
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Dialog dialog = super.onCreateDialog(savedInstanceState);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            return dialog;
        }


    }

    /**
     * Uses the same click routing as the other adapters: the listener is set at bind time and long
     * clicks are not consumed.
     */
    public static class PackageHolder extends RecyclerView.ViewHolder {
        PackageData item;
        ViewHolderClickListener viewHolderClickListener;
        TextView title;
        public TextView price;


        public PackageHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            price = itemView.findViewById(R.id.price);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewHolderClickListener != null) {
                        viewHolderClickListener.onViewClick(PackageHolder.this);
                    }

                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (viewHolderClickListener != null) {
                        viewHolderClickListener.onViewLongClick(PackageHolder.this);
                    }
                    return false;
                }
            });

        }
    }
}
