/*
 * Shows one row per fee plan with its name and the fee rule currently chosen for it, and lets the
 * user change that rule. Binding takes the rule id from selectedMap1 if present, else from the
 * plan's stored value, shows the matching rule name, and writes the id back to the map. When
 * updates are allowed, tapping the rule text fetches that plan's rules and replaces the text with
 * an opened dropdown whose picks go into the same map. getPaymentFeePlanRuleList hands that map to
 * the caller as the set of choices.
 */
package com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oblaro.academiaanantu.FastNetworking.NetworkCalls;
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models.FeePlanRule_Dto;
import com.oblaro.academiaanantu.Modules.ReRegistration.PaymentPlan.Models.UpdatePaymentPlan_Dto;
import com.oblaro.academiaanantu.R;
import com.oblaro.academiaanantu.Utils.ProjectUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateFeePlanNameAdapter extends RecyclerView.Adapter<UpdateFeePlanNameAdapter.MyViewHolder> {
    /**
     * Replaced on each successful rule fetch, so it refers only to the dropdown built last.
     */
    FeePlanRuleAdapter feePlanRuleAdapter;
    /**
     * Chooses the endpoint in getFeePlanRuleContent; equalsIgnoreCase is called on it, so it must
     * not be null.
     */
    String type = "";
    /**
     * When false, bind never attaches the click handler, so rows only show a rule name and no
     * fetch can start.
     */
    boolean isRegistrationUpdateAvailable = true;
    /**
     * Maps fee plan id to chosen rule id; only rows that were bound or had a dropdown pick have an
     * entry.
     */
    HashMap<Integer, Integer> selectedMap1 = new HashMap<>();
    Context context;
    ArrayList<UpdatePaymentPlan_Dto> feePlanNameList;

    public UpdateFeePlanNameAdapter(Context context, ArrayList<UpdatePaymentPlan_Dto> feePlanNameList, String type, boolean isRegistrationUpdateAvailable) {
        this.context = context;
        this.feePlanNameList = feePlanNameList;
        this.type = type;
        this.isRegistrationUpdateAvailable = isRegistrationUpdateAvailable;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fee_plan_items_update, parent, false);
        return new UpdateFeePlanNameAdapter.MyViewHolder(view);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {
        UpdatePaymentPlan_Dto dto = feePlanNameList.get(position);
        int feePlanId = dto.getFeePlanId();
        boolean mandatory = dto.getMandatory();
        String feePlanName = ProjectUtils.getCorrectedString(dto.getFeePlanName());
        if (mandatory) {
            holder.tvFeePlanName1.setText(feePlanName);
        } else {
            optional(holder.tvFeePlanName1, feePlanName);
        }
        // A rule picked earlier for this plan wins over the stored one: if plan 7 is stored with
        // rule 3 and the user picked 5, the map holds 7 to 5 and the row looks up rule 5.
        int feeRuleId = selectedMap1.containsKey(feePlanId) ? selectedMap1.get(feePlanId) : dto.getFeeRuleIdOnlyForEditAndView();
        // Holders are recycled, so text, visibility and the dropdown listener are reset first;
        // clearing the listener stops one left from another row from writing under that row's plan
        // id.
        holder.tvFeeRuleName1.setText("");
        holder.tvFeeRuleName1.setVisibility(View.VISIBLE);
        holder.spnFeePlanRule1.setVisibility(View.GONE);
        holder.spnFeePlanRule1.setOnItemSelectedListener(null);
        // The name comes from the row's own rule list, not from rules fetched later, so a picked
        // rule absent from that list leaves the text empty after a rebind.
        ArrayList<FeePlanRule_Dto> feePlanRuleList = dto.getFeePlanRuleList();
        if (feePlanRuleList != null) {
            if (feePlanRuleList.size() > 0) {
                for (int i = 0; i < feePlanRuleList.size(); i++) {
                    FeePlanRule_Dto dto1 = feePlanRuleList.get(i);
                    // Shows only the rule whose id matches the stored one. If none matches,
                    // the text view stays empty.
                    if (dto1.getFeePlanRuleId() == feeRuleId) {
                        String feePlanRuleName = dto1.getFeePlanRuleName();
                        holder.tvFeeRuleName1.setText(feePlanRuleName);
                        break;
                    }
                }
            }
        }
        // Entries exist only for rows that have been bound; a bind keeps a rule already picked
        // for that plan and otherwise writes the stored rule id.
        selectedMap1.put(feePlanId, feeRuleId);
        if (isRegistrationUpdateAvailable) {
            holder.tvFeeRuleName1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ProjectUtils.preventTwoClick(holder.tvFeePlanName1);
                    getFeePlanRuleContent(type, feePlanId, holder);
                }
            });
        }
    }

    /**
     * Sends a GET with feePlanId and, when the call succeeds and the array holds at least one
     * rule, swaps the text for a filled dropdown and opens it; a failed call, a missing or empty
     * array or a parse error leaves the row as bound.
     */
    private void getFeePlanRuleContent(String type, int feePlanId, MyViewHolder holder) {
        NetworkCalls networkCalls = new NetworkCalls(context);
        HashMap<String, String> parameters = new HashMap<>();
        parameters.put("feePlanId", feePlanId + "");
        String url = "https://campus-portal.example/rest/gradePaymentTermsResource/findSpecificFeePlanRuleByFeePlan";
        // type equal to Next in any letter case selects the second endpoint.
        if (type.equalsIgnoreCase("Next"))
            url = "https://campus-portal.example/rest/gradePaymentTermsResource/findSpecificFeePlanRuleByFeePlanForNextYear";
        networkCalls.getResponseWithGetMethod(context, url, true, parameters, (status, message, response) -> {
            if (status) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // Absent fields in each entry come back as 0 or an empty string through optInt
                    // and optString.
                    JSONArray jsonArray = json.optJSONArray("whatever");
                    if (jsonArray != null) {
                        if (jsonArray.length() > 0) {
                            ArrayList<FeePlanRule_Dto> feePlanRuleList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.optJSONObject(i);
                                int feePlanRuleId = object.optInt("feePlanRuleId");
                                String feePlanRuleName = object.optString("feePlanRuleName");
                                int totalAmount = object.optInt("totalAmount");
                                FeePlanRule_Dto dto = new FeePlanRule_Dto(feePlanRuleName, feePlanRuleId, totalAmount);
                                feePlanRuleList.add(dto);
                            }
                            if (feePlanRuleList != null) {
                                if (feePlanRuleList.size() > 0) {
                                    holder.tvFeeRuleName1.setVisibility(View.GONE);
                                    holder.spnFeePlanRule1.setVisibility(View.VISIBLE);
                                    feePlanRuleAdapter = new FeePlanRuleAdapter(context, feePlanRuleList);
                                    holder.spnFeePlanRule1.setAdapter(feePlanRuleAdapter);
                                    feePlanRuleAdapter.notifyDataSetChanged();
                                    // Opens the dropdown at once, so a single tap both fetches and
                                    // shows the choices.
                                    holder.spnFeePlanRule1.performClick();
                                    // Each pick stores the rule id at the chosen position under
                                    // this row's plan id.
                                    holder.spnFeePlanRule1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                        @Override
                                        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                                            int feePlanRuleId = feePlanRuleList.get(i).getFeePlanRuleId();
                                            selectedMap1.put(feePlanId, feePlanRuleId);
                                        }

                                        @Override
                                        public void onNothingSelected(AdapterView<?> adapterView) {

                                        }
                                    });
                                } else {
                                    holder.tvFeeRuleName1.setVisibility(View.VISIBLE);
                                    holder.spnFeePlanRule1.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void disableClick() {
    }

    @Override
    public int getItemCount() {
        return feePlanNameList.size();
    }

    /**
     * Returns the field itself, so later picks keep appearing in a map the caller already holds.
     */
    public HashMap<Integer, Integer> getPaymentFeePlanRuleList() {
        return selectedMap1;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView tvFeePlanName1, tvFeeRuleName1;
        private Spinner spnFeePlanRule1;

        public MyViewHolder(View itemView) {
            super(itemView);
            tvFeePlanName1 = itemView.findViewById(R.id.tvFeePlanName1);
            spnFeePlanRule1 = itemView.findViewById(R.id.spnFeePlanRule1);
            tvFeeRuleName1 = itemView.findViewById(R.id.tvFeeRuleName1);
        }
    }

    /**
     * Appends " (Optional)" to the plan name: all 11 characters get 0.9 relative size and normal
     * style, while grey runs from index 1 to 11, leaving the leading space uncoloured.
     */
    private void optional(TextView tvFeePlanName1, String feePlanName) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(feePlanName);
        String optional_content = " (Optional)";
        SpannableString optional1 = new SpannableString(optional_content);
        optional1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.colorGrey)), 1, optional_content.length(), 0);
        optional1.setSpan(new RelativeSizeSpan(0.9f), 0, optional_content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        optional1.setSpan(new StyleSpan(Typeface.NORMAL), 0, optional_content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(optional1);
        tvFeePlanName1.setText(builder, TextView.BufferType.SPANNABLE);
    }
}
