create table cms_site (
	ORGCODE varchar(32) not null,
	CODE varchar(32) not null,
	NAME varchar(100),
	ADMID varchar(32),
	WRITERID varchar(32),
	REMARKADMID varchar(32),
	primary key (ORGCODE, CODE)
);

create table cms_catalog (
	ORGCODE varchar(32) not null,
	SITEID varchar(32) not null,
	CODE varchar(32) not null,
	NAME varchar(100),
	PARENTID varchar(32),
	SN int,
	WRITERID varchar(1000),
	AUDITORID varchar(1000),
	RELEASERID varchar(1000),
	primary key (ORGCODE, SITEID, CODE)
);
