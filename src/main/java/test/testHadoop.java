/*
 * Connects to the HDFS instance named by ConfigManager, prints the file system's home directory
 * and name, and creates an empty file "jiba2". The relative path is resolved against the file
 * system's working directory.
 */
package test;

import com.garmevan.cloudstorage.server.conf.ConfigManager;

import java.io.IOException;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileSystem;
import org.apache.hadoop.fs.Path;

public class testHadoop {

	public static void main(String[] args) throws IOException {
		
		Configuration config = new Configuration();
		config.set("hadoop.job.ugi", "root, exampleuser");
		
		config.set("fs.default.name", "hdfs://" + ConfigManager.getInstance().$HDFSHost() + ":" + ConfigManager.getInstance().$HDFSPort());
		
		FileSystem fs = FileSystem.get(config);
		
		System.out.println(fs.getHomeDirectory());
		
		System.out.println(fs.getName());
		
		fs.createNewFile(new Path("jiba2"));
	}

}
