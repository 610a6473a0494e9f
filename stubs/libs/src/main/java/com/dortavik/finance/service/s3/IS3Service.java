// Stand-in for the finance library's IS3Service: object storage by bucket and key.
package com.dortavik.finance.service.s3;

import com.amazonaws.services.s3.model.S3Object;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.URL;

public interface IS3Service {

  URL uploadFile(String bucket, InputStream in, String key) throws FileNotFoundException;

  // null when nothing is stored under the key
  S3Object viewDocumentFromS3(String bucket, String key);

  // accepts null
  void close(S3Object s3Object);
}
