package test.mapreduce;

import com.garmevan.cloudstorage.server.conf.ConfigManager;

import java.io.IOException;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.io.LongWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.FileInputFormat;
import org.apache.hadoop.mapred.FileOutputFormat;
import org.apache.hadoop.mapred.JobClient;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.Mapper;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reporter;

/**
 * Counts the gets and puts of each object in a raw log under /cacss/ on HDFS, whose lines are
 * "GetObject bucket/key" or "PutObject bucket/key". The result, one "bucket/key g:N,p:M" line per
 * object, goes to /cacss/ under the output name.
 */
public class WordCount {

	public static class WordCountMapper extends MapReduceBase implements Mapper<LongWritable, Text, Text, Text> {

		public void map(LongWritable offset, Text line, OutputCollector<Text, Text> output, Reporter reporter)
				throws IOException {
			String[] parts = line.toString().split(" ", 2);
			if (parts.length < 2)
				return;
			if (parts[0].equals("GetObject"))
				output.collect(new Text(parts[1]), new Text("g:1,p:0"));
			else if (parts[0].equals("PutObject"))
				output.collect(new Text(parts[1]), new Text("g:0,p:1"));
		}
	}

	public void run(String input, String output) throws IOException {
		ConfigManager cm = ConfigManager.getInstance();
		JobConf conf = new JobConf(WordCount.class);
		conf.setJobName("wordcount");
		conf.set("fs.defaultFS", "hdfs://" + cm.$HDFSHost() + ":" + cm.$HDFSPort());
		conf.setOutputKeyClass(Text.class);
		conf.setOutputValueClass(Text.class);
		conf.setMapperClass(WordCountMapper.class);
		conf.setCombinerClass(WordCountReducer.class);
		conf.setReducerClass(WordCountReducer.class);
		FileInputFormat.setInputPaths(conf, new Path("/cacss/" + input));
		FileOutputFormat.setOutputPath(conf, new Path("/cacss/" + output));
		JobClient.runJob(conf);
	}
}
