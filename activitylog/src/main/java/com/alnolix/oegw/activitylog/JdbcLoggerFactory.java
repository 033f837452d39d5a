package com.alnolix.oegw.activitylog;

import java.util.Properties;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * The JdbcLoggerFactory is a convinient access to JdbcLogger creation <P>
 * It can read its settings from the following system properties
 * <ul>
 * <li>oegw.db.jdbc - JDBC driver class name</li>
 * <li>oegw.db.url - address of the database</li>
 * <li>oegw.db.user - user name to use to connect to the database</li>
 * <li>oegw.db.password - password of the database account</li>
 * <li>oegw.db.name - database name used to select the Hibernate dialect</li>
 * </ul>
 *
 */
public class JdbcLoggerFactory {

    /**
     * The system property name for JDBC logger database user
     */
    public static final String DB_USER = "oegw.db.user";

    /**
     * The system property name for JDBC logger database password
     */
    public static final String DB_PASSWORD = "oegw.db.password";

    /**
     * The system property name for JDBC logger driver
     */
    public static final String JDBC_DRIVER = "oegw.db.jdbc";

    /**
     * The system property name for JDBC logger database url
     */
    public static final String DB_URL = "oegw.db.url";

    /**
     * The system property name for JDBC logger db name
     */
    public static final String DB_NAME = "oegw.db.name";

    private static SessionFactory sessionFactory;

    /**
     * Create and launch a JdbcLogger instance based on the provided severity and on the
     * settings read from the system properties
     *
     * @param severity the severity
     * @return the new JdbcLogger
     * @throws IllegalArgumentException if the JdbcLogger cannot be instantiated
     *                                  because of invalid setting
     */
    public static JdbcLogger create(ActivityLogger.EventSeverity severity)
            throws IllegalArgumentException, HibernateException {
        // Unset properties come back as null, which makes the overload below throw
        // IllegalArgumentException naming the first missing setting.
        String jdbcDriver = System.getProperty(JDBC_DRIVER);
        String url = System.getProperty(DB_URL);
        String user = System.getProperty(DB_USER);
        String password = System.getProperty(DB_PASSWORD);
        String dbName = System.getProperty(DB_NAME);
        return create(severity, jdbcDriver, url, user, password, dbName);
    }

    /**
     * Create and launch a JdbcLogger instance based on the provided severity and
     * with the given parameters
     *
     * @param severity  the severity
     * @param jdbcDriver the jdbc driver
     * @param url       the db url
     * @param user      the db user
     * @param password  the db password
     * @param dbName    the db name used to select the Hibernate dialect
     */
    public static JdbcLogger create(ActivityLogger.EventSeverity severity,
                                    String jdbcDriver, String url, String user,
                                    String password, String dbName)
            throws IllegalArgumentException, HibernateException {
        Properties p = new Properties();
        // Settings are checked in this order, so only the first missing one is reported. Only null
        // is rejected; an empty string passes through to Hibernate.
        if (jdbcDriver == null) throw new IllegalArgumentException(
                "JDBC driver is not defined");
        p.put("hibernate.connection.driver_class", jdbcDriver);
        if (url == null) throw new IllegalArgumentException(
                "Database url is not defined");
        p.put("hibernate.connection.url", url);
        if (user == null) throw new IllegalArgumentException(
                "Database user is not defined");
        p.put("hibernate.connection.username", user);
        if (password == null) throw new IllegalArgumentException(
                "Database password is not defined");
        p.put("hibernate.connection.password", password);
        if (dbName == null) throw new IllegalArgumentException(
                "DB name is not defined");
        // The dialect class name is built from dbName, so it must match a Hibernate dialect prefix
        // exactly: "MySQL" gives org.hibernate.dialect.MySQLDialect.
        p.put("hibernate.dialect", "org.hibernate.dialect." + dbName + "Dialect");
        p.put("connection.autoReconnect", "true");
        p.put("hibernate.cache.provider_class", "org.hibernate.cache.HashtableCacheProvider");
        // The c3p0 pool keeps between 10 and 100 connections, drops connections idle for 3600
        // seconds and tests idle ones every 120 seconds.
        p.put("hibernate.c3p0.min_size", "10");
        p.put("hibernate.c3p0.max_size", "100");
        p.put("hibernate.c3p0.timeout", "3600");
        p.put("hibernate.c3p0.idle_test_period", "120");
        p.put("hibernate.show_sql", "false");
        p.put("connection.is-connection-validation-required", "true");
        p.put("hibernate.cache.use_second_level_cache", "false");

        try {
            Configuration config = new Configuration();
            config.setProperties(p);
            // The mapping is loaded through this class's class loader, so LogRecord.hbm.xml must
            // be on the same classpath as this class.
            config.addResource("com/alnolix/oegw/activitylog/bean/" +
                    "LogRecord.hbm.xml", JdbcLoggerFactory.class.getClassLoader());
            // Every call builds a new factory and replaces the shared one, even if launchLog then
            // fails. getSessionFactory returns the most recently built factory.
            sessionFactory = config.buildSessionFactory();
            return new JdbcLogger(severity, sessionFactory).launchLog();
        } catch (HibernateException e) {
            throw e;
        }
    }

    /**
     * Returns null until a create call has got past buildSessionFactory.
     */
    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }

}
