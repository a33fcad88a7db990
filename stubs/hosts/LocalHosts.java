/*
 * Stand-in for the cluster's hosts: ZooKeeper (localhost:2181, from hbase-site.xml), an HDFS
 * NameNode (hdfs://localhost:9000, from cloudstorage.properties) with one DataNode, and an HBase
 * master with one region server, all run in this JVM from the real Hadoop and HBase packages
 * (HBaseTestingUtility, MiniDFSCluster). It creates every table named in hbase-tables.txt.
 * main keeps them up until the process is stopped; tests call start() in-process.
 */
package hosts;

import com.garmevan.cloudstorage.server.conf.ConfigManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.Socket;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HBaseTestingUtility;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.HBaseAdmin;
import org.apache.hadoop.hdfs.MiniDFSCluster;

public class LocalHosts {

	private static HBaseTestingUtility util = null;

	/**
	 * Starts the hosts once per JVM; does nothing when ZooKeeper already answers (hosts started by
	 * main in another process).
	 */
	public static synchronized void start() throws Exception {
		Configuration conf = HBaseConfiguration.create();
		int zkPort = conf.getInt("hbase.zookeeper.property.clientPort", 2181);
		if (util != null || answers(zkPort))
			return;
		conf.setInt("test.hbase.zookeeper.property.clientPort", zkPort);
		// HDFSAdapter asks for blocks of a few KB
		conf.setLong("dfs.namenode.fs-limits.min-block-size", 0);
		util = new HBaseTestingUtility(conf);
		conf.set(MiniDFSCluster.HDFS_MINIDFS_BASEDIR, util.getDataTestDir("dfs").toString());
		util.setDFSCluster(new MiniDFSCluster.Builder(conf).nameNodePort(ConfigManager.getInstance().$HDFSPort())
				.numDataNodes(1).build());
		util.startMiniCluster();
		createTables(util.getHBaseAdmin());
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				try {
					util.shutdownMiniCluster();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private static boolean answers(int port) {
		try (Socket socket = new Socket("localhost", port)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Each line of hbase-tables.txt names a table and its column families.
	 */
	private static void createTables(HBaseAdmin admin) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(
				LocalHosts.class.getResourceAsStream("/hbase-tables.txt"), "UTF-8"));
		String line;
		while ((line = in.readLine()) != null) {
			String[] names = line.trim().split("\\s+");
			if (line.startsWith("#") || names.length < 2 || admin.tableExists(names[0]))
				continue;
			HTableDescriptor table = new HTableDescriptor(TableName.valueOf(names[0]));
			for (int i = 1; i < names.length; i++)
				table.addFamily(new HColumnDescriptor(names[i]));
			admin.createTable(table);
		}
		in.close();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("Hosts are up: ZooKeeper localhost:2181, HDFS hdfs://localhost:"
				+ ConfigManager.getInstance().$HDFSPort() + ", HBase. Stop with Ctrl-C.");
		Thread.currentThread().join();
	}
}
