package example;

import com.garmevan.cloudstorage.server.entity.CloudFile;
import com.garmevan.cloudstorage.server.entity.CloudUser;
import com.garmevan.cloudstorage.server.logic.ctrl.GiantEngineS3;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Map;

/**
 * Drives the storage engine as its caller would: registers the user (or finds it), creates the
 * bucket (unless it is there), puts a local file, reads it back and lists the bucket.
 * Arguments: user password bucket file.
 */
public class EngineExample {

	public static void main(String[] args) throws Exception {
		String username = args[0], bucket = args[2];
		File file = new File(args[3]);
		GiantEngineS3 s3 = new GiantEngineS3();

		CloudUser user = s3.getUserInfo(username);
		if (user == null)
			user = s3.register(username, args[1]);
		System.out.println("User: " + user.$json());
		if (s3.ExistBucket(bucket) == null)
			s3.PutBucket(username, bucket, null, false);

		InputStream in = new FileInputStream(file);
		Map stored = s3.PutObject(username, bucket, file.getName(), file.length(), in, 1,
				new Hashtable<String, Object>(), null);
		System.out.println("Stored: " + stored);

		CloudFile object = (CloudFile) s3.GetObject(bucket, username, file.getName(), null, null).get("data");
		System.out.println("Object: " + object.$json());
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		s3.directAccessData((String) object.get("link"), data, null);
		System.out.println("Content: " + data);
		System.out.println("Bucket: " + s3.GetBucket(bucket, username, null, null, 0, null).get("data"));
	}
}
