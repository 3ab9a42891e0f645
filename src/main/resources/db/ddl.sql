CREATE TABLE t_wtte_countmsgrecord (fid BIGINT PRIMARY KEY, fattfileid BIGINT, fattfilevid BIGINT);
CREATE TABLE t_wtte_countmsgrecordh (fid BIGINT PRIMARY KEY, fattfileid BIGINT, fattfilevid BIGINT);
CREATE TABLE t_wtte_exrecord_a (fid BIGINT PRIMARY KEY, fattfileid BIGINT, fattfilevid BIGINT);
CREATE TABLE t_wtte_exrecordhis (fid BIGINT PRIMARY KEY, fattfileid BIGINT, fattfilevid BIGINT);
