/*
 * Shows a weather message as temperature, description, icon, city and date, and opens its URL in
 * WebActivity on tap. The icon comes from Configs.WEATHER_ICONS, keyed by the first part of the
 * description.
 */
package com.pelledor.lunci.view.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelledor.lunci.Configs;
import com.pelledor.lunci.R;
import com.pelledor.lunci.activity.WebActivity;
import com.pelledor.lunci.model.Msg;
import com.pelledor.lunci.model.Weather;

public class WeatherViewHolder extends MsgViewHolder {
    private LinearLayout mContainer;
    private TextView mTemperature;
    private TextView mWeather;
    private ImageView mWeatherIcon;
    private TextView mCity;
    private TextView mDate;

    public WeatherViewHolder(View itemView) {
        super(itemView);
        // The root item view itself is the container, so this cast needs the item layout's root to
        // be a LinearLayout.
        mContainer = (LinearLayout) itemView;
        mTemperature = (TextView) itemView.findViewById(R.id.temperature);
        mWeather = (TextView) itemView.findViewById(R.id.weather);
        mWeatherIcon = (ImageView) itemView.findViewById(R.id.weather_icon);
        mCity = (TextView) itemView.findViewById(R.id.city);
        mDate = (TextView) itemView.findViewById(R.id.date);
    }

    @Override
    public void bindMsg(Msg msg) {
        final Weather _weather = msg.getWeather();
        mTemperature.setText(_weather.getTemperature());
        String _weatherInfo = _weather.getWeather();
        mWeather.setText(_weatherInfo);

        // The icon key is the text before the first 转: "A转B" becomes "A转B转" and splits to "A",
        // while "A" becomes "A转", splits to ["A", ""] and gives "A".
        _weatherInfo += "转";
        _weatherInfo = _weatherInfo.split("转", -1)[0];
        Integer _res = Configs.WEATHER_ICONS.get(_weatherInfo);
        // A description missing from the map sets resource 0, which leaves the icon empty instead
        // of showing a stale one.
        mWeatherIcon.setImageResource(_res != null ? _res : 0);
        mCity.setText(_weather.getCity());
        mDate.setText(_weather.getDate());

        mContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.launch(itemView.getContext(), _weather.getUrl(), true);
            }
        });
    }

}
