/*
 * RecyclerView adapter that shows RewardsModel items, each as a select_rewards_list_item row.
 * onCreateViewHolder and onBindViewHolder delegate to createRewardViewHolder and
 * bindRewardViewHolder. Binding loads a provider icon chosen by category and sets the title,
 * currency, amount and points texts. It then picks a corner image by row parity. The list is kept
 * by reference, so the caller must notify the adapter after changing it.
 */
package freecash.rewards;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import freecash.model.RewardsModel;
import freecash.view.RobotoTextView;
import freecash.watchearn.referral.R;

import java.util.ArrayList;

public class RewardsAdapter
  extends RecyclerView.Adapter<RewardsAdapter.RewardViewHolder>
{
  Context context;
  /**
   * getItemCount reads this list's size on every call.
   */
  ArrayList<RewardsModel> rewards;
  
  public RewardsAdapter(Context context, ArrayList<RewardsModel> rewards)
  {
    this.context = context;
    this.rewards = rewards;
  }
  
  public void bindRewardViewHolder(RewardViewHolder holder, int position)
  {
    RewardsModel model = this.rewards.get(position);
    // The reward type selects the provider icon
    switch (model.getCategory())
    {
    // Categories 1, 2 and 3 load the paypal, icon_bitcoins and amazon drawables. Any other value
    // leaves the icon view untouched.
    case 1: 
      Picasso.with(this.context).load(R.drawable.paypal).error(R.drawable.placeholder).into(holder.rewardIcon);
      break;
    case 2: 
      Picasso.with(this.context).load(R.drawable.icon_bitcoins).error(R.drawable.placeholder).into(holder.rewardIcon);
      break;
    case 3: 
      Picasso.with(this.context).load(R.drawable.amazon).error(R.drawable.placeholder).into(holder.rewardIcon);
      break;
    default: 
      break;
    }
    holder.titleText.setText(model.getTitle());
    holder.currencyText.setText(model.getCurrency());
    // Concatenating with "" passes a String, since an int given to setText would be read as a
    // resource id.
    holder.amountText.setText("" + model.getAmount());
    holder.pointsText.setText(model.getPoints() + "");
    // Alternate the corner decoration between rows
    if ((position + 1) % 2 == 0) {
      // Position 1 gives (1+1)%2 = 0 and uses pink, while position 0 gives 1 and uses blue, so the
      // first row is blue and the rows alternate from there.
      Picasso.with(this.context).load(R.drawable.redeem_element_pink).error(R.drawable.placeholder).into(holder.cornerIcon);
    } else {
      Picasso.with(this.context).load(R.drawable.redeem_element_blue).error(R.drawable.placeholder).into(holder.cornerIcon);
    }
  }
  
  public RewardViewHolder createRewardViewHolder(ViewGroup parent, int viewType)
  {
    // attachToRoot is false because RecyclerView adds the row view to the parent itself.
    return new RewardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.select_rewards_list_item, parent, false));
  }
  
  @Override
  public int getItemCount()
  {
    return this.rewards.size();
  }
  
  @Override
  public void onBindViewHolder(RewardViewHolder holder, int position)
  {
    bindRewardViewHolder(holder, position);
  }
  
  @Override
  public RewardViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    return createRewardViewHolder(parent, viewType);
  }
  
  /**
   * Looks up each child view once when the holder is created, so binding does not search the
   * layout again.
   */
  public class RewardViewHolder
    extends RecyclerView.ViewHolder
  {
    public ImageView cornerIcon;
    public RobotoTextView currencyText;
    public RobotoTextView amountText;
    public ImageView rewardIcon;
    public RobotoTextView titleText;
    public RobotoTextView pointsText;
    
    public RewardViewHolder(View view)
    {
      super(view);
      this.rewardIcon = ((ImageView)view.findViewById(R.id.reward_icon));
      this.cornerIcon = ((ImageView)view.findViewById(R.id.corner));
      this.currencyText = ((RobotoTextView)view.findViewById(R.id.txt_currency));
      this.amountText = ((RobotoTextView)view.findViewById(R.id.txt_amount));
      this.titleText = ((RobotoTextView)view.findViewById(R.id.txt_title));
      this.pointsText = ((RobotoTextView)view.findViewById(R.id.txt_points));
    }
  }
}
