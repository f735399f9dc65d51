/*
 * Turns tab-separated history lines into numeric records, trains a CMBPNN on min-max scaled
 * copies, and predicts one value per month or per day from averaged history. Either train method
 * must run first, because it fills source with the raw lines and sourceData with the unscaled
 * records that every predict method searches. Each prediction builds an unscaled input record from
 * history and scales it by its own minimum and maximum. It then feeds the first attrNum values to
 * the model and maps the first output back with that same minimum and maximum. Results come back
 * in date order, keyed by java.sql.Date.
 */
package com.ralnorix.cloudmining.ml.BasicAlg.BPNN;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.spark.api.java.JavaRDD;
import org.apache.spark.api.java.function.Function;

/**
 * trains a BPNN model and makes date based predictions with it
 */
public class CMBPNNMain implements Serializable {

    /**
     * Used once, to pick the random part of hideNum.
     */
    private Random r = new Random();
    /**
     * Raw input lines: the first field is skipped when parsing, and the line text is matched
     * against formatted date strings.
     */
    private List<String> source = new ArrayList<>();
    /**
     * Unscaled records of attrNum + categoryNum values each, in the same order as source.
     */
    private List<double[]> sourceData = new ArrayList<>();
    private static final String DELIMITER = "\t";
    private int attrNum;
    private int hideNum;
    private int categoryNum;

    private double learningRate;
    private int maxIteration;
    private int batchSize;
    private double errorRate;

    public CMBPNNMain(int attrNum, int categoryNum, double learningRate, int maxIteration, double errorRate , int batchSize) {
        this.attrNum = attrNum;
        this.categoryNum = categoryNum;
        // Hidden size is floor(sqrt(attrNum + categoryNum)) plus a random 1 to 10. For example,
        // attrNum 4 and categoryNum 1 give 2 plus 1..10, so 3 to 12, and two instances built with
        // the same arguments can get different sizes.
        this.hideNum = (int) Math.sqrt(attrNum + categoryNum)  + r.nextInt(10) + 1;
        this.learningRate = learningRate;
        this.maxIteration = maxIteration;
        this.errorRate = errorRate;
        this.batchSize = batchSize;
    }

    //  read source from file and normlization
    public CMBPNN train(String userDataPath) {
        // This local shadows the field; the field itself is filled inside readData.
        List<double[]> sourceData = null;
        try {
            // readData fills source and sourceData as a side effect and returns scaled copies of
            // the records.
            sourceData = readData(userDataPath);
        } catch (IOException e) {
            // Any read failure is reported as a missing file and rethrown unchecked, keeping only
            // the message.
            System.out.println(userDataPath + " file cannot found !!!");
            throw new RuntimeException(e.getMessage());
        }
        CMBPNN bpnn = new CMBPNN(attrNum, hideNum, categoryNum, learningRate, maxIteration, errorRate , batchSize);
        bpnn.train(sourceData);
        return bpnn;
    }

    //  read source from an RDD[String]
    public CMBPNN train(JavaRDD rdd) {
        // Pulls every line to the driver and replaces lines from any earlier train call, so the
        // whole input must fit in driver memory.
        source = rdd.collect();
        // The anonymous function reads attrNum and categoryNum through the enclosing instance, so
        // Spark has to serialize this class along with it.
        JavaRDD dataRdd = rdd.map(new Function<String, double[]>() {
            @Override
            public double[] call(String in) throws Exception {
                String[] record = in.split(DELIMITER);
                double[] attr = new double[attrNum + categoryNum];
                for (int i = 0; i < attrNum + categoryNum; i++) {
                    // Field 0 is skipped. A line with fewer than attrNum + categoryNum + 1
                    // tab-separated fields throws ArrayIndexOutOfBoundsException inside the Spark
                    // task.
                    attr[i] = Double.parseDouble(record[i + 1]);
                }
                return attr;
            }
        });
        // sourceData keeps raw, unnormalized values, because getSimilarHistoryData compares month,
        // offset and flags by their real values.
        sourceData = dataRdd.collect();
        // Scaling is per record: each record uses its own minimum and maximum, not column-wide
        // ranges.
        JavaRDD normalRdd = dataRdd.map(new Function<double[], double[]>() {
            @Override
            public double[] call(double[] attr) throws Exception {
                return normalization(attr);
            }
        });
        CMBPNN bpnn = new CMBPNN(attrNum, hideNum, categoryNum, learningRate, maxIteration, errorRate , batchSize);
        bpnn.train(normalRdd);
        return bpnn;
    }

    /**
     * predict within gaven months
     *
     * @param bpnn       a trained model
     * @param startYear  start year
     * @param startMonth start month
     * @param endYear    end year
     * @param endMonth   end month
     * @return LinkedHashMap<Date, prediction value> the order is same as insert order which prediction make
     */
    public Map<Object, Double> monthPredict(CMBPNN bpnn, int startYear, int startMonth, int endYear, int endMonth) {
        Map<Object, Double> result = new LinkedHashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d");
        // Only the months are range-checked; the years are used as given.
        if (startMonth > 12 || startMonth < 1 || endMonth > 12 || endMonth < 1) {
            throw new IllegalArgumentException(" month must between 1 and 12");
        }
        // Each bound is the first day of its month, so the loop visits whole months. For example,
        // 2020/11 to 2021/2 yields four entries: November, December, January and February.
        String start = startYear + "/" + startMonth + "/1";
        String end = endYear + "/" + endMonth + "/1";
        Date startDate = null;
        Date endDate = null;
        try {
            startDate = sdf.parse(start);
            endDate = sdf.parse(end);
        } catch (ParseException e) {
            throw new RuntimeException(e.getMessage());
        }
        Calendar startCal = Calendar.getInstance();
        startCal.setTime(startDate);
        Calendar endCal = Calendar.getInstance();
        endCal.setTime(endDate);
        if (startCal.after(endCal)) {
            throw new IllegalArgumentException(" startDate must before endDate !!!");
        }
        while (!startCal.after(endCal)) {
            // The pattern "/M/" yields, for example, "/3/", which selects every history line dated
            // in month 3 of any year.
            SimpleDateFormat format = new SimpleDateFormat("/M/");
            String time = format.format(startCal.getTime());
            double[] inputData = getAttrsWithTime(time);
            double[] normalData = normalization(inputData);
            double[] attr = Arrays.copyOfRange(normalData, 0, attrNum);
            double[] predictVal = bpnn.predict(attr);
            // Scales back with the range of the unscaled averaged record, since normalization does
            // not keep its minimum and maximum.
            predictVal = deNormalization(inputData, predictVal);
            result.put(new java.sql.Date(startCal.getTimeInMillis()), predictVal[0]);
            startCal.add(Calendar.MONTH, 1);
        }
        return result;


    }

    /**
     * predict according the gaven days
     *
     * @param bpnn      a trained model
     * @param startDate first day to predict
     * @param endDate   last day to predict
     * @return LinkedHashMap<Date, prediction value> the order is same as insert order which prediction make
     */
    public Map<Object, Double> dayPredict(CMBPNN bpnn, Date startDate, Date endDate) {
        Map<Object, Double> result = new LinkedHashMap<>();
        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);
        if (start.after(end)) {
            throw new IllegalArgumentException(" startDate must before endDate !!!");
        }
        while (!start.after(end)) {
            // The trailing tab stops "2021/1/1\t" from matching a line dated 2021/1/12.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d" + DELIMITER);
            String date = sdf.format(start.getTime());
            double[] record = findRecord(date);
            // The found or averaged record is replaced by the mean of similar history days. When
            // the day is already in history, its own record is among them.
            double[] inputData = getSimilarHistoryData(record);
            double[] normalData = normalization(inputData);
            double[] attr = Arrays.copyOfRange(normalData, 0, attrNum);
            double[] predictVal = bpnn.predict(attr);
            predictVal = deNormalization(inputData, predictVal);
            result.put(new java.sql.Date(start.getTimeInMillis()), predictVal[0]);
            start.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;

    }

    /**
     * predict rest month by current month
     *
     * @param currentDate current date
     * @return LinkedHashMap<Date, prediction value> the order is same as insert order which prediction make
     */
    public Map<Object, Double> restMonthPredict(CMBPNN bpnn, Date currentDate) {
        Map<Object, Double> result = new LinkedHashMap<>();
        Calendar curCal = Calendar.getInstance();
        curCal.setTime(currentDate);
        Calendar lastCal = Calendar.getInstance();
        lastCal.setTime(currentDate);
        lastCal.add(Calendar.MONTH, 1);
        // Day 0 of the next month rolls back to the last day of the current month. For example,
        // 2021/2/10 becomes 2021/3/10 and then 2021/2/28, so the loop covers the 10th to the 28th,
        // 19 days. Both calendars keep the time of day of currentDate, so the last day is
        // included.
        lastCal.set(Calendar.DATE, 0);
        while (!curCal.after(lastCal)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/M/d" + DELIMITER);
            String date = sdf.format(curCal.getTime());
            // Same per-day path as dayPredict: exact record or fallback, then the mean of similar
            // history, then scale, predict and scale back.
            double[] record = findRecord(date);
            double[] inputData = getSimilarHistoryData(record);
            double[] normalData = normalization(inputData);
            double[] attr = Arrays.copyOfRange(normalData, 0, attrNum);
            double[] predictVal = bpnn.predict(attr);
            predictVal = deNormalization(inputData, predictVal);
            result.put(new java.sql.Date(curCal.getTimeInMillis()), predictVal[0]);
            curCal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return result;
    }


    /**
     * read source from file by line and save to list
     *
     * @param path path of source file which has been defined
     * @return normalized records
     * @throws IOException if the file cannot be read
     */
    private List<double[]> readData(String path) throws IOException {
        List<double[]> datas = new ArrayList<>();
        // Every line goes to source and its parsed values to sourceData, even though the returned
        // list holds scaled values.
        BufferedReader reader = new BufferedReader(new FileReader(path));
        String line = null;
        while ((line = reader.readLine()) != null) {
            source.add(line);
            String[] strs = line.split(DELIMITER);
            double[] d = new double[this.attrNum + categoryNum];
            // Values after the first field fill d from index 0. Fewer fields leave trailing zeros;
            // more than attrNum + categoryNum throw ArrayIndexOutOfBoundsException.
            for (int i = 1; i < strs.length; i++) {
                d[i - 1] = Double.parseDouble(strs[i]);
            }
            datas.add(d);
            // The same array also sits in datas. It stays unscaled because normalization below
            // returns a new array, which replaces only the datas entry.
            sourceData.add(d);
        }
        reader.close();
        for (int i = 0; i < datas.size(); i++) {
            double[] record = datas.get(i);
            double[] normalRec = normalization(record);
            datas.set(i, normalRec);
        }
        return datas;
    }

    /**
     * Averages, field by field, every source line that contains time, splitting on any whitespace
     * rather than on tabs. If no line matches, size stays 0 and every value becomes 0/0, that is
     * NaN.
     */
    private double[] getAttrsWithTime(String time) {
        double[] historyData = new double[attrNum + categoryNum];
        int size = 0;
        for (String line : source) {
            if (!line.contains(time)) {
                continue;
            }
            String[] record = line.split("\\s+");
            for (int i = 1; i < record.length; i++) {
                double attr = Double.parseDouble(record[i]);
                historyData[i - 1] += attr;
            }
            size++;
        }
        for (int i = 0; i < historyData.length; i++) {
            historyData[i] /= (double) size;
        }
        return historyData;
    }

    /**
     * Min-max scales one record over all its values, targets included. For example, [3, 10, 0, 1,
     * 250] has min 0 and max 250 and becomes [0.012, 0.04, 0, 0.004, 1]. A record whose values are
     * all equal gives NaN everywhere, and an empty record throws on in[0].
     */
    private double[] normalization(double[] in) {
        double[] data = new double[in.length];
        double max = in[0];
        double min = in[0];
        for (int i = 0; i < in.length; i++) {
            if (max < in[i]) {
                max = in[i];
            }
            if (min > in[i]) {
                min = in[i];
            }
        }
        for (int i = 0; i < in.length; i++) {
            data[i] = (in[i] - min) / (max - min);
        }
        return data;
    }

    /**
     * Recomputes min and max from the unscaled record and maps each y back to (max - min) * y +
     * min. For example, y 0.8 with min 0 and max 250 gives 200, so in must be the record that was
     * scaled for this prediction.
     */
    private double[] deNormalization(double[] in, double[] y) {
        double[] data = new double[y.length];
        double max = in[0];
        double min = in[0];
        for (int i = 0; i < in.length; i++) {
            if (max < in[i]) {
                max = in[i];
            }
            if (min > in[i]) {
                min = in[i];
            }
        }
        for (int i = 0; i < y.length; i++) {
            data[i] = (max - min) * y[i] + min;
        }
        return data;
    }


    private double[] findRecord(String date) {
        double[] record = new double[attrNum + categoryNum];
        String line = null;
        for (String str : source) {
            // Takes the first line that contains the date; later lines with the same date are
            // ignored.
            if (str.contains(date)) {
                line = str;
                break;
            }
        }
        // date not in history: average the records of the same month
        if (line == null) {
            int index = date.indexOf("/");
            // Cuts off only the year: "2023/3/15\t" becomes "/3/15\t". The fallback therefore
            // averages the records of the same month and day across years, not the whole month.
            String subDate = date.substring(index);
            record = getAttrsWithTime(subDate);
            // Averaged flags are fractional. They are rounded to 0 or 1 because
            // getSimilarHistoryData compares them for exact equality. Records need at least 5
            // fields here and there.
            record[2] = (record[2] > 0.5) ? 1 : 0;
            // If no year has that day, the averages are NaN and both flags round to 0, because NaN
            // > 0.5 is false.
            record[3] = (record[3] > 0.5) ? 1 : 0;
            return record;
        }
        for (int i = 0; i < attrNum + categoryNum; i++) {
            // Parses the same fields as the other readers: field 0 is skipped, and the next
            // attrNum + categoryNum fields become the record.
            record[i] = Double.parseDouble(line.split(DELIMITER)[i + 1]);
        }
        return record;
    }

    /**
     * A history record matches when it has the same month, offset within 3, and the same two
     * flags. The returned record is the mean of the matching history records.
     */
    private double[] getSimilarHistoryData(double[] inputData) {
        double month = inputData[0];
        double offset = inputData[1];
        double isRest = inputData[2];
        double isVisit = inputData[3];
        double power = inputData[4];
        int size = 0;
        double[] similar = new double[inputData.length];
        for (double[] record : sourceData) {
            double m = record[0];
            double o = record[1];
            double isR = record[2];
            double isV = record[3];
            double p = record[4];
            // Compares raw sourceData values, so month and flags must match exactly. For example,
            // input month 3, offset 10 and flags 0 and 1 matches records with month 3, offset 7 to
            // 13 and the same two flags.
            if (m - month == 0
                    && Math.abs(o - offset) <= 3
                    && isR - isRest == 0
                    && isV - isVisit == 0) {
                size++;
                for (int i = 0; i < inputData.length; i++) {
                    similar[i] += record[i];
                }
            }
        }
        for (int i = 0; i < inputData.length; i++) {
            // With no match, size stays 0 and every value becomes NaN.
            similar[i] /= size;
        }
        return similar;
    }
}
