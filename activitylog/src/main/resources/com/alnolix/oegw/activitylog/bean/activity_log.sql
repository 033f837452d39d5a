-- The activity log table and its id sequence, as LogRecord.hbm.xml maps them.
CREATE SEQUENCE activity_log_seq;

CREATE TABLE activity_log (
  id                  BIGINT        NOT NULL PRIMARY KEY,
  event_time          TIMESTAMP     NOT NULL,
  session_id          BIGINT,
  activity            VARCHAR(50)   NOT NULL,
  event_severity      VARCHAR(10)   NOT NULL,
  event_status        VARCHAR(10)   NOT NULL,
  event_originator    VARCHAR(100)  NOT NULL,
  event_originator_ip VARCHAR(255)  NOT NULL,
  source_component    VARCHAR(50)   NOT NULL,
  log_message         VARCHAR(2048) NOT NULL
);
