package unnamed;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * 磁盘缓存文件名：图片地址的MD5。
 */
public class CacheFileNameGenerator extends Md5FileNameGenerator {
}
