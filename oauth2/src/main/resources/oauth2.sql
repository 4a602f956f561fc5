-- The OAuth2 server's tables (MySQL syntax; MariaDB, or H2 with MODE=MySQL).
create table if not exists oauth_client (
    id bigint not null auto_increment primary key,
    client_id varchar(64) not null,
    client_name varchar(128),
    description varchar(512),
    client_secret varchar(128) not null,
    client_domain varchar(255),
    logout_url varchar(512),
    trusted int default 0,
    create_time datetime,
    update_time datetime,
    unique (client_id)
);

create table if not exists oauth_authorization_code (
    id bigint not null auto_increment primary key,
    client_id varchar(64) not null,
    user_id bigint,
    session_id varchar(64),
    authorization_code varchar(64) not null,
    create_time datetime,
    update_time datetime,
    unique (authorization_code)
);

create table if not exists oauth_access_token (
    id bigint not null auto_increment primary key,
    client_id varchar(64) not null,
    user_id bigint,
    session_id varchar(64),
    access_token varchar(64) not null,
    refresh_token varchar(64),
    token_type varchar(32),
    expires bigint,
    scope varchar(64),
    create_time datetime,
    update_time datetime,
    unique (access_token)
);

create table if not exists oauth_login_client (
    id bigint not null auto_increment primary key,
    user_id bigint,
    session_id varchar(64),
    client_id varchar(64),
    create_time datetime,
    update_time datetime,
    unique (user_id, session_id, client_id)
);

create table if not exists oauth_user_session (
    id varchar(64) not null primary key,
    app_id bigint,
    user_id bigint,
    user_name varchar(64),
    nick_name varchar(64),
    client_id varchar(64),
    remote_ip varchar(64),
    last_access_time datetime,
    expires datetime,
    create_time datetime,
    update_time datetime
);
