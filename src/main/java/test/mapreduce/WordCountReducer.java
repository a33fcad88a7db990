/*
 * Reducer for the old mapred API that merges per-file get and put counts. Each value for a key
 * must have the form "g:<int>,p:<int>"; reduce adds up the get numbers and the put numbers
 * separately and emits one value in the same form.
 */
package test.mapreduce;

import java.io.IOException;
import java.util.Iterator;

import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reducer;
import org.apache.hadoop.mapred.Reporter;

public class WordCountReducer extends MapReduceBase implements
                        Reducer<Text, Text, Text, Text> {

                public void reduce(Text key, Iterator<Text> values,
                                OutputCollector<Text, Text> output, Reporter reporter)
                                throws IOException {
                    //key:file_name
                    //values:g:1,p:0
                    //we have to find out how many duplicate key are there in values
                    //then sum them up
                    int sum = 0;
                    int n_get = 0;
                    int n_put = 0;
                    // For the values "g:1,p:0" and "g:2,p:1" the loop ends with n_get = 3 and
                    // n_put = 1, so the key is emitted with "g:3,p:1".
                    while (values.hasNext())
                    {
                        Text value = values.next();
                        String val_str = value.toString();
                        String[] val_slit = val_str.split(",");
                        
                        // A value without a comma, or with other text around the numbers, makes
                        // this line or the next throw an exception and fail the reduce.
                        n_get+=Integer.parseInt(val_slit[0].replace("g:", ""));
                        n_put+=Integer.parseInt(val_slit[1].replace("p:", ""));
                    }
                    
                    String output_value = "g:"+n_get+","+"p:"+n_put;
                    output.collect(key, new Text(output_value));
                }
        }
