/*
 * Pulls train search data out of downloaded page text by plain string cutting rather than an HTML
 * parser. Each parse method keeps a cursor string, doc. It reads a value between two markers with
 * extractBetween or substringBetween, then drops the consumed text with substringAfter, so the
 * next search finds the next cell or push entry. parseTrainPrices fills a fixed-size String table,
 * while parseSearchResults and parseTransferResults build untyped lists of TrainResultItem and
 * TrainInfo. Every read depends on the markers appearing in the expected order, and each value is
 * logged only when DebugConfig.enabled is set.
 */
package app.parser;

import android.util.Log;

import app.train.adapter.TrainInfo;
import app.train.adapter.TrainResultItem;

import config.DebugConfig;

import java.util.ArrayList;

/**
 * 辅助工具类
 */
public abstract class TrainHtmlParser {
    /**
     * 解析价格字符串
     *
     * @param count    结果数组的行数
     * @param document 源字符串
     * @return 每行依次为区间, 价格, 车次
     */
    public static String[][] parseTrainPrices(int count, String document) {
        // Rows the parse never reaches keep null in all three columns. A negative count throws
        // NegativeArraySizeException here.
        String[][] array = new String[count][3];
        String doc = document;
        // The first row is parsed outside the loop and always stored at index 0. A document with
        // at least one TrainType cell therefore needs count of at least 1, or the store below
        // throws ArrayIndexOutOfBoundsException. A null document skips all parsing.
        if (doc != null && doc.indexOf("<td class=\"SearchResult_TrainType\">") != -1) {
            // parse trainName
            String trainName = extractBetween(extractBetween(extractBetween(doc, "<td class=\"SearchResult_TrainType\">", "</td>"), "<div align=\"center\">", "</div>"), "<span id=\"classname\">", "</span>");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + trainName);
            // The name read above is only logged. Cutting past the TrainType marker and then its
            // closing </td> leaves doc at the train code cell.
            doc = substringAfter(doc, "<td class=\"SearchResult_TrainType\">");
            doc = substringAfter(doc, "</td>");
            // parse trainNo
            String trainNo = extractBetween(extractBetween(doc, "<td class=\"SearchResult_TrainCode\">", "</td>"), "language=\">", "</a>");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + trainNo);
            // trainNo is the link text of the TrainCode cell, between language="> and </a>.
            // Dropping up to the next </td> moves past that cell.
            doc = substringAfter(doc, "</td>");

            // Each of the next four cells is read as the text between the next <font
            // color="Black"> and </font></td>, and then one </td> is dropped. The reads take
            // consecutive cells only if every cell holds that font tag.
            String firstCell = extractBetween(doc, "<font color=\"Black\">", "</font></td>");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + firstCell);
            doc = substringAfter(doc, "</td>");

            // The HTML arrow entity becomes the ASCII "->", so "A&rarr;B" is stored as "A->B".
            String route = extractBetween(doc, "<font color=\"Black\">", "</font></td>").replace("&rarr;", "->");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + route);
            doc = substringAfter(doc, "</td>");

            // This cell and the next are only logged, like the first cell, and are not stored in
            // the table.
            String thirdCell = extractBetween(doc, "<font color=\"Black\">", "</font></td>");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + thirdCell);
            doc = substringAfter(doc, "</td>");

            String fourthCell = extractBetween(doc, "<font color=\"Black\">", "</font></td>");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + fourthCell);
            // The first cut ends the fourth cell, and the second skips one more cell whose content
            // is never read before the price label.
            doc = substringAfter(doc, "</td>");
            doc = substringAfter(doc, "</td>");
            // parse trainPrice
            String trainPrice = extractBetween(doc, "<span id=\"Label1\">", "</span>");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + trainPrice);
            // Dropping through </tr> ends this row, so the loop below starts at the next row.
            doc = substringAfter(doc, "</tr>");
            int pos = 0;
            array[pos][0] = route;
            array[pos][1] = trainPrice;
            array[pos][2] = trainNo;
        }
        // This pos is a new variable that starts at 0 and is raised before each store. The loop's
        // first row therefore lands at index 1, after the row stored above.
        int pos = 0;
        // The loop ends because each pass cuts doc past the TrainType marker it found, so doc
        // shrinks until no marker remains.
        while (doc != null && doc.indexOf("<td class=\"SearchResult_TrainType\">") != -1) {
            pos++;
            String trainName = extractBetween(extractBetween(
                    extractBetween(doc, "<td class=\"SearchResult_TrainType\">", "</td>"),
                    "<div align=\"center\">", "</div>"), "<span id=\"classname\">", "</span>");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + trainName);
            doc = substringAfter(doc, "<td class=\"SearchResult_TrainType\">");
            doc = substringAfter(doc, "</td>");

            String trainNo = extractBetween(extractBetween(doc, "<td class=\"SearchResult_TrainCode\">", "</td>"), "language=\">", "</a>");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + trainNo);
            doc = substringAfter(doc, "</td>");
            String firstCell = extractBetween(doc, "<font color=\"Black\">", "</font></td>");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + firstCell);
            doc = substringAfter(doc, "</td>");

            String route = extractBetween(doc, "<font color=\"Black\">", "</font></td>").replace("&rarr;", "->");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + route);
            doc = substringAfter(doc, "</td>");

            String thirdCell = extractBetween(doc, "<font color=\"Black\">", "</font></td>");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + thirdCell);
            doc = substringAfter(doc, "</td>");

            String fourthCell = extractBetween(doc, "<font color=\"Black\">", "</font></td>");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + fourthCell);
            doc = substringAfter(doc, "</td>");
            doc = substringAfter(doc, "</td>");
            String trainPrice = extractBetween(doc, "<span id=\"Label1\">", "</span>");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl-- parseTrainPrice " + trainPrice);
            doc = substringAfter(doc, "</tr>");
            // Rows past the end of the table are still parsed and logged but discarded. With count
            // 3 and five rows in the page, the rows at pos 3 and 4 are dropped.
            if (pos < count) {
                array[pos][0] = route;
                array[pos][1] = trainPrice;
                array[pos][2] = trainNo;
            }
        }
        return array;
    }

    /**
     * 把匹配内容转化成车票信息列表
     *
     * @param document 源字符串
     * @return list of TrainResultItem
     */
    public static ArrayList parseSearchResults(String document) {
        // Holds TrainResultItem objects in page order. A null document, or one with no push entry,
        // gives an empty list.
        ArrayList list = new ArrayList();
        String doc = document;
        TrainResultItem result = null;
        // Each item consumes eight consecutive push entries: name, departure time, start station,
        // arrival station, duration, type code, note and stop value.
        if (doc != null && doc.indexOf("TRSearchResult.push('") != -1) {
            // Text before the first entry may hold a "')" of its own, so reading starts there.
            doc = doc.substring(doc.indexOf("TRSearchResult.push('"));
            // parse trainName
            result = new TrainResultItem();
            String trainName = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + trainName);
            if (trainName.length() == 2) {
                result.setTrainName(trainName + "\u865f");
            } else {
                result.setTrainName(trainName);
            }
            // substringBetween finds the next push marker anywhere ahead, and this cut on "')"
            // drops exactly the entry just read. The eight reads therefore step through
            // consecutive entries.
            doc = substringAfter(doc, "')");
            // parse departureTime

            String departureTime = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + departureTime);
            result.setDepartureTime(departureTime);
            doc = substringAfter(doc, "')");
            //parse startStation
            String startStation = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + startStation);
            doc = substringAfter(doc, "')");
            // parse arrival
            String arrivalStation = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + arrivalStation);
            // The route is stored through setStatus as "start->arrival", for example "A" and "B"
            // give "A->B".
            String route = startStation + "->" + arrivalStation;
            result.setStatus(route);
            doc = substringAfter(doc, "')");
            //parse durationTime

            String durationTime = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + durationTime);
            // The duration value is stored through setPlatform.
            result.setPlatform(durationTime);
            doc = substringAfter(doc, "')");
            //parse type code

            String typeCode = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + typeCode);
            // The name checked here is the one after the suffix step. Type code 1107 renames 自強號
            // to 普悠瑪 and 1102 renames it to 太魯閣. Once the first test renames it, the second test
            // cannot match.
            if ("自強號".equals(result.getTrainName()) && "1107".equals(typeCode)) {
                result.setTrainName("普悠瑪");
            }
            if ("自強號".equals(result.getTrainName()) && "1102".equals(typeCode)) {
                result.setTrainName("太魯閣");
            }
            doc = substringAfter(doc, "')");
            //parse note

            String note = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + note);
            // The note entry is read and logged but not stored. Cutting past it keeps the
            // eight-entry step aligned.
            doc = substringAfter(doc, "')");
            //parse stop

            String stop = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + stop);
            // The stop entry is stored through setDelay.
            result.setDelay(stop);
            doc = substringAfter(doc, "')");
            list.add(result);
        }
        // The loop repeats the same eight reads without first trimming doc, and each read still
        // starts at the next push marker. Each pass consumes eight entries, so the loop ends when
        // no marker remains.
        while (doc != null && doc.indexOf("TRSearchResult.push('") != -1) {
            //parse trainName
            result = new TrainResultItem();
            String trainName = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + trainName);
            if (trainName.length() == 2) {
                result.setTrainName(trainName + "\u865f");
            } else {
                result.setTrainName(trainName);
            }
            doc = substringAfter(doc, "')");

            // parse departureTime
            String departureTime = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + departureTime);
            result.setDepartureTime(departureTime);
            doc = substringAfter(doc, "')");

            //parse startStation
            String startStation = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + startStation);
            doc = substringAfter(doc, "')");

            // parse arrival
            String arrivalStation = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + arrivalStation);
            String route = startStation + "->" + arrivalStation;
            result.setStatus(route);
            doc = substringAfter(doc, "')");

            //parse durationTime
            String durationTime = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + durationTime);
            result.setPlatform(durationTime);
            doc = substringAfter(doc, "')");

            //parse type code
            String typeCode = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + typeCode);
            if ("自強號".equals(result.getTrainName()) && "1107".equals(typeCode)) {
                result.setTrainName("普悠瑪");
            }
            if ("自強號".equals(result.getTrainName()) && "1102".equals(typeCode)) {
                result.setTrainName("太魯閣");
            }
            doc = substringAfter(doc, "')");

            //parse note
            String note = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + note);
            doc = substringAfter(doc, "')");

            //parse stop
            String stop = substringBetween(doc, "TRSearchResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + stop);
            result.setDelay(stop);
            doc = substringAfter(doc, "')");
            list.add(result);
        }
        return list;
    }

    /**
     * Each group of eight TransferResult.push entries forms one TrainInfo, read in order: name,
     * arrival time, departure time, duration, stop names, stop times, seat types, prices. The
     * caller's transferStation is stored as the note and destination as the remark on every item.
     */
    public static ArrayList parseTransferResults(String document, String transferStation, String destination) {
        // Holds TrainInfo objects in page order. It is empty when document is null or has no
        // TransferResult.push entry.
        ArrayList list = new ArrayList();
        String doc = document;
        TrainInfo trainInfo = null;
        if (doc != null && doc.indexOf("TransferResult.push('") != -1) {
            // Text before the first entry may hold a "')" of its own, so reading starts there.
            doc = doc.substring(doc.indexOf("TransferResult.push('"));
            trainInfo = new TrainInfo();
            // parse trainName
            String trainName = substringBetween(doc, "TransferResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + trainName);
            if (trainName.length() < 3) {
                trainName += "\u865f";
            }
            trainInfo.setTrainName(trainName);
            // Each cut on "')" drops the entry just read, so the next read lands on the next push.
            doc = substringAfter(doc, "')");
            // parse arrivalTime
            String arrivalTime = substringBetween(doc, "TransferResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + arrivalTime);
            trainInfo.setArrivalTime(arrivalTime);
            doc = substringAfter(doc, "')");
            // parse departureTime
            String departureTime = substringBetween(doc, "TransferResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + departureTime);
            trainInfo.setDepartureTime(departureTime);
            doc = substringAfter(doc, "')");
            // parse duration
            String duration = substringBetween(doc, "TransferResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + duration);
            trainInfo.setDuration(duration);
            doc = substringAfter(doc, "')");
            // The note comes from the caller's argument, not from the page, so every item in the
            // list carries the same value.
            trainInfo.setNote(transferStation);
            // parse stopStations
            String stopStations = substringBetween(doc, "TransferResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + stopStations);
            // split treats "<br/>" as a regular expression with no special characters, so it
            // splits on the literal tag. "A<br/>B" gives two stop names, and trailing empty pieces
            // are dropped.
            trainInfo.setStopNames(stopStations.split("<br/>"));
            doc = substringAfter(doc, "')");
            // parse stopTimes
            String stopTimes = substringBetween(doc, "TransferResult.push('", "')");
            // Stop times are not logged, and their count is not checked against the number of stop
            // names.
            trainInfo.setStopTimes(stopTimes.split("<br/>"));
            doc = substringAfter(doc, "')");
            // trainTypes
            String seatTypes = substringBetween(doc, "TransferResult.push('", "')");
            String[] seatTypeParts = seatTypes.split("<br/>");
            for (int i = 0; i < seatTypeParts.length; i++) {
                if (seatTypeParts[i].length() < 3) {
                    seatTypeParts[i] += "\u865f";
                }
            }
            trainInfo.setSeatTypes(seatTypeParts);
            doc = substringAfter(doc, "')");
            // prices
            String prices = substringBetween(doc, "TransferResult.push('", "')");
            // Prices are split the same way as stops, with no suffix added.
            trainInfo.setPrices(prices.split("<br/>"));
            doc = substringAfter(doc, "')");
            trainInfo.setRemark(destination);
            list.add(trainInfo);
        }
        // The loop uses the same eight-entry step as the first group. Each pass cuts past the
        // marker it found, so doc shrinks until no TransferResult.push remains.
        while (doc != null && doc.indexOf("TransferResult.push('") != -1) {
            trainInfo = new TrainInfo();
            // parse trainName
            String trainName = substringBetween(doc, "TransferResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + trainName);
            if (trainName.length() < 3) {
                trainName += "\u865f";
            }
            trainInfo.setTrainName(trainName);
            doc = substringAfter(doc, "')");
            // parse arrivalTime
            String arrivalTime = substringBetween(doc, "TransferResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + arrivalTime);
            trainInfo.setArrivalTime(arrivalTime);
            doc = substringAfter(doc, "')");
            // parse departureTime
            String departureTime = substringBetween(doc, "TransferResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + departureTime);
            trainInfo.setDepartureTime(departureTime);
            doc = substringAfter(doc, "')");
            // parse duration
            String duration = substringBetween(doc, "TransferResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + duration);
            trainInfo.setDuration(duration);
            doc = substringAfter(doc, "')");
            trainInfo.setNote(transferStation);
            // parse stopStations
            String stopStations = substringBetween(doc, "TransferResult.push('", "')");
            if (DebugConfig.enabled)
                Log.i("DecodeHtml", "downloadUrl---" + stopStations);
            trainInfo.setStopNames(stopStations.split("<br/>"));
            doc = substringAfter(doc, "')");
            // parse stopTimes
            String stopTimes = substringBetween(doc, "TransferResult.push('", "')");
            trainInfo.setStopTimes(stopTimes.split("<br/>"));
            doc = substringAfter(doc, "')");
            // trainTypes
            String seatTypes = substringBetween(doc, "TransferResult.push('", "')");
            String[] seatTypeParts = seatTypes.split("<br/>");
            for (int i = 0; i < seatTypeParts.length; i++) {
                if (seatTypeParts[i].length() < 3) {
                    seatTypeParts[i] += "\u865f";
                }
            }
            trainInfo.setSeatTypes(seatTypeParts);
            doc = substringAfter(doc, "')");
            // prices
            String prices = substringBetween(doc, "TransferResult.push('", "')");
            trainInfo.setPrices(prices.split("<br/>"));
            doc = substringAfter(doc, "')");
            trainInfo.setRemark(destination);
            list.add(trainInfo);
        }
        return list;
    }

    /**
     * 字符串截取
     *
     * @param document 源字符串
     * @param label    标签
     * @return 返回标签之后的字符串
     */
    public static String substringAfter(String document, String label) {
        // The cut starts just after the first occurrence of label, so the label is expected to be
        // present. If it is absent, indexOf gives -1 and the result starts at offset
        // label.length() - 1; for "</td>" that drops the first four characters. A null document
        // throws NullPointerException.
        int startIndex = document.indexOf(label) + label.length();
        return document.substring(startIndex, document.length());
    }

    /**
     * 字符串截取
     *
     * @param document   源字符串
     * @param startLabel 起始标签
     * @param endLabel   终止标签
     * @return 返回两标签之间的字符串
     */
    public static String substringBetween(String document, String startLabel, String endLabel) {
        // The end label is searched only after the start label.
        int startIndex = document.indexOf(startLabel) + startLabel.length();
        // For document "x('a')", startLabel "('" and endLabel "')", startIndex is 3 and the end
        // label is found at 4, so the result is "a". If no end label follows the start, indexOf
        // gives -1 and substring throws StringIndexOutOfBoundsException.
        return document.substring(startIndex, document.indexOf(endLabel, startIndex));
    }

    /**
     * 字符串截取
     *
     * @param document   源字符串
     * @param startLabel 起始标签
     * @param endLabel   终止标签
     * @return 返回起始标签之后, 终止标签之前的字符串
     */
    public static String extractBetween(String document, String startLabel, String endLabel) {
        // Like substringBetween, the end label is searched only after the start label. For
        // example, with document "a<b>x</b>", startLabel "<b>" and endLabel "</b>": startIndex is
        // 5, afterStart is "x</b>", the end label is found at 1 in afterStart, so the result is
        // substring(5, 6) = "x".
        int startIndex = document.indexOf(startLabel) + startLabel.length();
        // afterStart begins at the same offset as startIndex, so an index found in it is shifted
        // by startIndex to refer back into document.
        String afterStart = substringAfter(document, startLabel);
        // A missing end label gives startIndex - 1 as the end, which is below the start, so
        // substring throws StringIndexOutOfBoundsException.
        return document.substring(startIndex, afterStart.indexOf(endLabel) + startIndex);
    }
}
