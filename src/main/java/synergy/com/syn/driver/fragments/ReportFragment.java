/*
 * Shows a driver's details and a line chart of served against total counts for the seven days
 * ending on a chosen date. onCreateView reads preferences and binds the views, then setupDateViews
 * makes today the end date and calls fetchReport. The picker's DateSetListener computes the same
 * range for a picked date and fetches again. fetchReport fills parallel arrays from the response
 * and calls setupChart, which plots them through buildChartData; the x-axis formatter reads the
 * labels back. The date fields are shared between setup, the listener and the request, so they
 * must be set before fetchReport runs.
 */
package synergy.com.syn.driver.fragments;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.common.DialogHelper;
import app.common.LanguageHelper;
import app.common.LoadingDialog;
import app.common.PrefKeys;
import synergy.com.syn.driver.ACTIVITY.ApplicationController;
import synergy.com.syn.driver.R;
import synergy.com.syn.driver.util.ApiUrls;
import synergy.com.syn.driver.util.FontUtils;
import synergy.com.syn.driver.util.NetworkChecker;

public class ReportFragment extends Fragment {
    private ApplicationController appController;
    SharedPreferences prefs;
    SharedPreferences typePrefs;
    NetworkChecker connectionChecker;
    View rootView;
    TextView driverNameText, dateText;
    TextView driverMobileText;
    TextView vehicleNameText;
    TextView routeNameText,calendarText;
    String deviceId,dayLabel, dayName;
    String displayDate, toDateStr, fromDateStr, todayStr, driverName, driverMobile, vehicleName, routeName,
            driverCode, routeCode, token;
    /**
     * Parallel per-row arrays rebuilt by each report response. labels has one extra trailing slot,
     * set to the empty string.
     */
    String[] labels,driverCodes, routeCodes, dates;
    int[] totals, served, pending, sampleTotals = {12, 25, 30, 24, 10, 30, 15}, sampleTargets = {20, 30, 40, 55, 20, 55, 30};
    private LineChart chart;
    DatePickerDialog datePicker;
     private int year, month, day;
    Calendar calendar;
    /**
     * today is midnight of the day the view was built, parsed back from todayStr. Picked dates
     * later than today are refused.
     */
    Date pickedDate, today, fromDate;
    SimpleDateFormat dateFormat, displayFormat, isoFormat;

    /**
     * Binds the chart here, before setupDateViews starts the request whose response calls
     * setupChart.
     */
    private void bindDriverViews() {
        chart = (LineChart) rootView.findViewById(R.id.chart);
        driverNameText = (TextView) rootView.findViewById(R.id.driver_name);
        driverMobileText = (TextView) rootView.findViewById(R.id.driver_mobile_number);
        vehicleNameText = (TextView) rootView.findViewById(R.id.vehicle_name);
        routeNameText = (TextView) rootView.findViewById(R.id.route_name);
        driverNameText.setText(driverName);
        driverMobileText.setText(driverMobile);
        vehicleNameText.setText(vehicleName);
        routeNameText.setText(routeName);
    }

    // shows today's date, loads the report and opens a date picker when the calendar is clicked
    private void setupDateViews() {
        calendarText = (TextView) rootView.findViewById(R.id.calender_layout);
        dateText = (TextView) rootView.findViewById(R.id.date_text);
        calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so one is added for the d/M/y string. Day 5 of the third
        // month gives "5/3/" followed by the year.
        month = month + 1;
        day = calendar.get(Calendar.DAY_OF_MONTH);
        // This holds the month name, cut to at most its first three characters (Hindi May has two).
        dayName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        dayName = dayName.substring(0, Math.min(dayName.length(), 3));
        todayStr = day + "/" + month + "/" + year;
        dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        displayFormat = new SimpleDateFormat("dd MMM yyyy");
        isoFormat = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Parsing the built string back gives midnight of today, without the time of day.
            // SimpleDateFormat also accepts single-digit parts such as "5" for dd.
            today = dateFormat.parse(todayStr);
            displayDate = displayFormat.format(today);
            toDateStr = isoFormat.format(today);
            // The "dd MMM yyyy" format always starts with a two-digit day, so "05 ..." gives the
            // label "05".
            dayLabel = displayDate.substring(0, 2);
            calendarText.setText(dayLabel);
            // the report covers seven days ending on the shown date (six calendar days back, so a
            // daylight-saving change cannot move it). An end date of the 10th gives a start date of
            // the 4th, and both ends are sent.
            Calendar weekStart = Calendar.getInstance();
            weekStart.setTime(today);
            weekStart.add(Calendar.DAY_OF_MONTH, -6);
            fromDate = weekStart.getTime();
            fromDateStr = isoFormat.format(fromDate);
            connectionChecker = new NetworkChecker();
            if (connectionChecker.isNetworkAvailable(getContext())) {
                fetchReport();
            } else {
                DialogHelper.showNoInternetDialog(getActivity());
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        dateText.setText(displayDate);
        calendarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is built once and reused. Each open resets it with updateDate to the
                // day held in calendar, which is when the view was created. setMaxDate caps it at
                // the current time, so future days cannot be picked.
                if (datePicker == null) {
                    datePicker = new DatePickerDialog(v.getContext(), R.style.datepicker, new DateSetListener(), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+1, calendar.get(Calendar.DAY_OF_MONTH));
                }
                datePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                datePicker.show();
            }
        });
    }

    /**
     * Runs on each report response. Both y-axes start at 0 with about five labels. setData
     * replaces the previous week's lines, and animateX replays a 3000 ms animation.
     */
    private void setupChart() {
        chart.setBackgroundColor(Color.rgb(255, 255, 255));
        chart.getDescription().setEnabled(false);
        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setDrawAxisLine(true);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String dayLabel = null;
                try {
                    // Entries sit at x = 1 to 7, and labels has one more slot than there are rows.
                    // With 7 rows, a value of 3 picks labels[3 % 8 - 1] = labels[2]. A value of 0
                    // or 8 gives index -1, which throws, is caught, and returns null for that
                    // tick.
                    dayLabel = labels[((int) value)%labels.length-1];
                } catch (Exception e) {

                }
                return dayLabel;
            }
        });

        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setLabelCount(5, false);
        axisLeft.setAxisMinimum(0f);
        YAxis axisRight = chart.getAxisRight();
        axisRight.setLabelCount(5, false);
        axisRight.setDrawGridLines(false);
        axisRight.setAxisMinimum(0f);
        chart.setData(buildChartData(10));
        chart.animateX(3000);
    }

    /**
     * Sends driver, route and both yyyy-MM-dd ends of the range as a JSON body. fromDateStr and
     * toDateStr must already be set by setupDateViews or by the listener.
     */
    private void fetchReport() {
        Map<String, String> parameters = new HashMap<>();
        parameters.put("sDriverCode",driverCode);
        parameters.put("sRouteCode", routeCode);
        parameters.put("dFromDate",fromDateStr);
        parameters.put("dToDate",toDateStr);
        String url = ApiUrls.driverDateWiseReportUrl;
        // The progress dialog shown here is dismissed in both the response and the error paths.
        LoadingDialog.showProgress(getActivity(), "", false);
        JsonArrayRequest jsObjRequest = new JsonArrayRequest(Request.Method.POST, url, new JSONObject(parameters), new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.e("ReportFragment","Response fro report is : "+response.toString());
                driverCodes = new String[response.length()];
                routeCodes = new String[response.length()];
                dates = new String[response.length()];
                totals = new int[response.length()];
                served = new int[response.length()];
                pending = new int[response.length()];
                // One slot more than the rows; the last slot is set to "" after the loop.
                labels = new String[response.length()+1];
                try {
                    for (int i = 0; i < response.length(); i++) {
                        JSONObject responseObject = response.getJSONObject(i);
                        driverCodes[i] = responseObject.getString("sDriverCode");
                        routeCodes[i] = responseObject.getString("sRouteCode");
                        dates[i] = responseObject.getString("dDate");
                        SimpleDateFormat sdfOut = new SimpleDateFormat("dd MMM");
                        try {
                            // Row dates are read as dd/MM/yyyy and relabeled as dd MMM, so
                            // "04/06/..." becomes "04 Jun". A date in another form is only logged
                            // and leaves labels[i] null.
                            Date dFromL = new SimpleDateFormat("dd/MM/yyyy").parse(dates[i]);
                            labels[i] = sdfOut.format(dFromL);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // The counts arrive as strings and are parsed to int.
                        totals[i] = Integer.parseInt(responseObject.getString("iTotal"));
                        served[i] = Integer.parseInt(responseObject.getString("iServed"));
                        pending[i] = Integer.parseInt(responseObject.getString("iPending"));
                    }
                    labels[response.length()] = "";
                    // The chart is rebuilt only after every row parses. A JSONException skips this
                    // call and leaves the earlier chart on screen.
                    setupChart();
                } catch (JSONException e) {
                    LoadingDialog.dismissProgress();
                    e.printStackTrace();
                }
                LoadingDialog.dismissProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.toString();
                LoadingDialog.dismissProgress();
                // Compares exact classes, so only a TimeoutError itself gets the TIMEOUT message. Any other
                // error type, subclasses included, gets NETWORK.
                if (error.getClass().equals(TimeoutError.class)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.TIMEOUT), Toast.LENGTH_LONG).show();
                } else
                    Toast.makeText(getActivity(), getResources().getString(R.string.NETWORK), Toast.LENGTH_LONG).show();
            }
        }) {
            @Override
            public Map<String, String> getHeaders(){
                HashMap<String, String> tokenHeaders = new HashMap<String, String>();
                tokenHeaders.put("token",prefs.getString(PrefKeys.API_TOKEN_KEY,"0"));
                return tokenHeaders;
            }
        };
        // A 10000 ms start grows to 20000 and then 40000 ms over the two retries.
        jsObjRequest.setRetryPolicy((new DefaultRetryPolicy(
                10000,
                2,
                1.0f)));
        appController.getInstance().addToRequestQueue(jsObjRequest, "");
    }

    /**
     * Plots up to seven entries of served and totals; a week with fewer rows (days without data)
     * plots fewer. Rows 0–6 are placed at x = 1–7, the offset the axis formatter undoes. Rows
     * beyond the seventh are not plotted, and count is not read.
     */
    private LineData buildChartData(int count){

        ArrayList<Entry> servedVal = new ArrayList<>();
        // With five rows, i runs from 1 to 5 and gives entries (1, served[0]) through (5,
        // served[4]).
        for (int i = 1; i<8 && i<=served.length; i++){
            servedVal.add(new Entry(i,served[i-1]));
        }
        LineDataSet servedSet = new LineDataSet(servedVal, "Served Points");
        servedSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        servedSet.setCubicIntensity(0.2f);
        servedSet.setDrawFilled(true);
        servedSet.setDrawCircles(true);
        servedSet.setLineWidth(1.8f);
        servedSet.setCircleRadius(4f);
        servedSet.setCircleColor(Color.parseColor("#2a8b86"));
        servedSet.setColor(Color.parseColor("#5ac2bd"));
        servedSet.setFillColor(Color.parseColor("#68cfca"));
        servedSet.setFillAlpha(100);
        servedSet.setDrawHorizontalHighlightIndicator(true);
        servedSet.setHighLightColor(Color.rgb(244, 117, 117));
        servedSet.setDrawValues(false);

        ArrayList<Entry> totalVal = new ArrayList<>();
        // Same bounds as for served, so the two lines cover the same x positions when both arrays
        // have the same length.
        for (int i = 1; i<8 && i<=totals.length; i++){
            totalVal.add(new Entry(i,totals[i-1]));
        }

        // Plots totals under the legend "Target Points". The later setLineWidth(1.8f) and
        // setCircleRadius(4f) calls replace the 2.5f and 4.5f set first, because the last call
        // wins.
        LineDataSet targetSet = new LineDataSet(totalVal, "Target Points");
        targetSet.setLineWidth(2.5f);
        targetSet.setCircleRadius(4.5f);
        targetSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        targetSet.setCubicIntensity(0.2f);
        targetSet.setDrawCircles(true);
        targetSet.setLineWidth(1.8f);
        targetSet.setCircleRadius(4f);
        targetSet.setHighLightColor(Color.rgb(244, 117, 117));
        targetSet.setCircleColor(Color.parseColor("#c30101"));
        targetSet.setColor(Color.parseColor("#f11818"));
        targetSet.setFillAlpha(100);
        targetSet.setDrawHorizontalHighlightIndicator(true);
        targetSet.setDrawValues(false);

        ArrayList<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(servedSet);
        dataSets.add(targetSet);

        return new LineData(dataSets);
    }

    /**
     * Must run after rootView is inflated and while the fragment is attached. Missing values read
     * as "0", except the token, which reads as the empty string.
     */
    private void loadPreferences() {
        FontUtils.applyTypeface(FontUtils.getRootViewGroup(rootView.findViewById(R.id.notificationMain)), FontUtils.getLightTypeface(getContext()));
        appController = (ApplicationController) getActivity().getApplication();
        prefs = getActivity().getSharedPreferences("LOGIN_DETAIL", Context.MODE_PRIVATE);
        driverCode = prefs.getString("DRI_CODE", "0");
        routeCode = prefs.getString("ROUTE_CODE", "0");
        driverName = prefs.getString("DRI_NAME", "0");
        driverMobile = prefs.getString("CONTACT_NO", "0");
        vehicleName = prefs.getString("VEHICLE_NAME", "0");
        routeName = prefs.getString("ROUTE_NAME", "0");
        token = prefs.getString("TOKEN", "");
        typePrefs = getActivity().getSharedPreferences("TYPE", Context.MODE_PRIVATE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        deviceId = LanguageHelper.loadLanguage(getActivity());
        rootView = inflater.inflate(R.layout.fragment_report, container, false);
        // loadPreferences sets the names and codes that bindDriverViews shows and fetchReport
        // sends, so these three calls must stay in this order.
        loadPreferences();
        bindDriverViews();
        setupDateViews();
        return rootView;
    }

    /**
     * Handles a pick from the shared dialog. The day must not be after today, and the new end date
     * drives the same seven-day range and fetch as setupDateViews.
     */
    public class DateSetListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePicker view, int year,
                              int monthOfYear, int dayOfMonth) {
            // monthOfYear counts from 0, so one is added to match the dd/MM/yyyy parse.
            String userSelectedDate = dayOfMonth + "/" +  (monthOfYear + 1) + "/" + year;
            dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            displayFormat = new SimpleDateFormat("dd MMM yyyy");
            isoFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                pickedDate  = dateFormat.parse(userSelectedDate);
                // Both sides are midnight dates, so picking today compares equal and is accepted.
                if (pickedDate.compareTo(today) <= 0) {
                    displayDate = displayFormat.format(pickedDate);
                    toDateStr = isoFormat.format(pickedDate);
                    dayLabel = displayDate.substring(0, 2);
                    calendarText.setText(dayLabel);
                    // the report covers seven days ending on the picked date (six calendar days back)
                    Calendar weekStart = Calendar.getInstance();
                    weekStart.setTime(pickedDate);
                    weekStart.add(Calendar.DAY_OF_MONTH, -6);
                    fromDate = weekStart.getTime();
                    fromDateStr = isoFormat.format(fromDate);
                    // Only an accepted pick updates the shown date. A refused one keeps the
                    // previous range and text.
                    dateText.setText(displayDate);
                    connectionChecker = new NetworkChecker();
                    if (connectionChecker.isNetworkAvailable(getContext())) {
                        fetchReport();
                    } else {
                        DialogHelper.showNoInternetDialog(getActivity());
                    }
                } else {
                    Toast.makeText(getContext(), "Selected date can not be greater than current date", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
